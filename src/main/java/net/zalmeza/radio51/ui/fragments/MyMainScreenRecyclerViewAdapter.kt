/*
 * Lists either songs on air or main-screen sections, depending on isSongOnair, which is fixed at
 * construction. The flag decides which list sets the item count, which fields and image view a row
 * shows, and which listener callback a click fires. The other list is never read in that mode. As
 * in the episode adapter, one shared click listener reads the bound item back from the row's view
 * tag.
 */
package net.zalmeza.radio51.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.zalmeza.radio51.R
import net.zalmeza.radio51.model.MainScreen
import net.zalmeza.radio51.model.SongOnair

/**
 * [RecyclerView.Adapter] that can display a MainScreen
 */
class MyMainScreenRecyclerViewAdapter(
    var mValues: List<MainScreen>,
    var songValues: List<SongOnair>,
    private val mListener: OnAirFragment.OnSectionInteractionListener?,
    private val isSongOnair: Boolean = false
) : RecyclerView.Adapter<MyMainScreenRecyclerViewAdapter.ViewHolder>() {

    /**
     * Shared by all rows. In each mode its tag cast matches the type stored by onBindViewHolder,
     * because both read the same isSongOnair.
     */
    private val mOnClickListener: View.OnClickListener


    init {
        mOnClickListener = View.OnClickListener { v ->
            if (isSongOnair) {
                val item = v.tag as SongOnair
                // Notify the active callbacks interface (the activity, if the fragment is attached to
                // one) that an item has been selected.
                mListener?.onSongOnair(item)
            } else {
                val item = v.tag as MainScreen
                // Notify the active callbacks interface (the activity, if the fragment is attached to
                // one) that an item has been selected.
                mListener?.onMainScreen(item)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_onair, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The two branches yield different types, so item is inferred as a common supertype. Each
        // branch binds the row as a side effect of also and returns the element, which is then
        // stored as the tag.
        val item = if (isSongOnair) {
            songValues[position].also {
                holder.stationTitleView.text = it.trackName
                holder.stationSubtitleView.text = it.artistName
                Glide.with(holder.mView)
                    .load(it.artworkUrl)
                    .into(holder.songImageView)
                // In each mode exactly one of the two image views is visible: songImageView for
                // songs and stationImageView for sections.
                holder.songImageView.visibility = View.VISIBLE
                holder.stationImageView.visibility = View.GONE
            }
        } else {
            mValues[position].also {
                holder.stationTitleView.text = it.title
                holder.stationSubtitleView.text = it.subtitle
                Glide.with(holder.mView)
                    .load(it.picture)
                    .into(holder.stationImageView)
                holder.songImageView.visibility = View.GONE
                holder.stationImageView.visibility = View.VISIBLE
            }
        }
        // This reads back the text just set, so one check covers both modes. For example, an empty
        // artistName hides the subtitle. Both branches are needed because rows are recycled.
        if (holder.stationSubtitleView.text.length == 0) {
            holder.stationSubtitleView.visibility = View.GONE
        } else {
            holder.stationSubtitleView.visibility = View.VISIBLE
        }

        // Re-tagging on each bind keeps a recycled row's click tied to the item it currently
        // shows.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * The count follows the mode. For example, with 5 songs, 3 sections and isSongOnair true,
     * there are 5 rows.
     */
    override fun getItemCount(): Int = if (isSongOnair) songValues.size else mValues.size

    /**
     * songImageView exists only in this holder. The list_item_onair layout must provide all four
     * ids, or findViewById fails at holder creation.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)
        val songImageView: ImageView = mView.findViewById(R.id.songImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }


    }
}
