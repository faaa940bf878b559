/*
 * Shows a fixed list of Episode items as rows inflated from the fragment_station layout, each with
 * a title, an optional subtitle and a picture loaded by Glide. A single click listener is built
 * once and shared by every row. Each bind stores the row's episode in the view tag, so the
 * listener can recover it and pass it to the optional interaction listener.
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
import net.zalmeza.radio51.model.Episode

/**
 * [RecyclerView.Adapter] that can display a [Episode].
 */
class MyEpisodeRecyclerViewAdapter(
    private val mValues: List<Episode>,
    private val mListener: EpisodeFragment.OnEpisodeListFragmentInteractionListener?
) : RecyclerView.Adapter<MyEpisodeRecyclerViewAdapter.ViewHolder>() {

    /**
     * One instance serves all rows, so it learns which episode was clicked only from the view tag
     * set in onBindViewHolder.
     */
    private val mOnClickListener: View.OnClickListener


    init {
        // When mListener is null, clicks are ignored.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Episode
            // Notify the active callbacks interface (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener?.onEpisodeListFragmentInteraction(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.stationTitleView.text = item.title
        holder.stationSubtitleView.text = item.subtitle
        // Rows are recycled, so visibility must be set in both branches; otherwise a row that once
        // had an empty subtitle would stay hidden for the next episode.
        if (item.subtitle.length == 0) {
            holder.stationSubtitleView.visibility = View.GONE
        } else {
            holder.stationSubtitleView.visibility = View.VISIBLE
        }
        Glide.with(holder.mView)
            .load(item.picture)
            .into(holder.stationImageView)

        // The tag is overwritten on every bind, so a recycled row reports the episode it shows
        // now, not the one it showed earlier.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * The three child views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }


    }
}
