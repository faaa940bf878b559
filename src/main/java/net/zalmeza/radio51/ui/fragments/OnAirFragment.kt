/*
 * Shows one list built from two adapters: songs reported by the player on top and main-screen
 * sections from the API below. onAttach creates both adapters with the host as listener and
 * requests the sections. MainActivity registers this fragment with the RadioPlayer, and the
 * player's song updates arrive in onSongOnAirUpdate.
 */
package net.zalmeza.radio51.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.*
import net.zalmeza.radio51.RadioPlayer.RadioPlayer
import net.zalmeza.radio51.api.API
import net.zalmeza.radio51.api.ApiCallback
import net.zalmeza.radio51.model.MainScreen
import net.zalmeza.radio51.model.SongOnair
import timber.log.Timber

class OnAirFragment : Fragment(), RadioPlayer.OnRadioPlayerUpdateListener {
    interface OnSectionInteractionListener {
        fun onSongOnair(item: SongOnair)
        fun onMainScreen(item: MainScreen)
    }

    lateinit var songsAdapter: MyMainScreenRecyclerViewAdapter
    lateinit var sectionsAdapter: MyMainScreenRecyclerViewAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val listener = context as OnSectionInteractionListener
        // The extra true argument is the only difference between this adapter and the sections
        // adapter.
        songsAdapter = MyMainScreenRecyclerViewAdapter(emptyList(), emptyList(), listener, true)
        sectionsAdapter = MyMainScreenRecyclerViewAdapter(emptyList(), emptyList(), listener)
        API().getMainScreen(object : ApiCallback<List<MainScreen>> {
            override fun onSuccess(model: List<MainScreen>) {
                sectionsAdapter.mValues = model
                sectionsAdapter.notifyDataSetChanged()
            }

            override fun onError(error: String) = Timber.e(error)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // ConcatAdapter places every song row before any section row.
            adapter = ConcatAdapter(songsAdapter, sectionsAdapter)
        }

    override fun onSongOnAirUpdate(songOnAir: SongOnair?) {
        // A null song is ignored, and each new song is prepended, so the list runs newest first:
        // songs A then B show as B, A.
        songOnAir ?: return
        songsAdapter.songValues = listOf(songOnAir) + songsAdapter.songValues
        songsAdapter.notifyDataSetChanged()
    }
}
