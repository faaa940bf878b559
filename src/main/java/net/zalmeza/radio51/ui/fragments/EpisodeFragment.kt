/*
 * Lists a podcast's episodes and reports taps to the hosting activity. onAttach builds the adapter
 * over a shared mutable list and then starts the detail request. The success callback appends to
 * that same list and refreshes the adapter, so onCreateView can hand the adapter over before any
 * data arrives.
 */
package net.zalmeza.radio51.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.*
import net.zalmeza.radio51.api.API
import net.zalmeza.radio51.api.ApiCallback
import net.zalmeza.radio51.model.Episode
import net.zalmeza.radio51.model.Podcast
import timber.log.Timber

class EpisodeFragment : Fragment() {
    interface OnEpisodeListFragmentInteractionListener {
        fun onEpisodeListFragmentInteraction(item: Episode)
    }

    private val episodes = mutableListOf<Episode>()
    lateinit var episodesAdapter: MyEpisodeRecyclerViewAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnEpisodeListFragmentInteractionListener, or this cast throws.
        episodesAdapter = MyEpisodeRecyclerViewAdapter(episodes, context as OnEpisodeListFragmentInteractionListener)
        // The podcast comes from the arguments that newInstance sets, and requireArguments throws
        // if no arguments were set.
        API().getPodcastDetail(requireArguments().getSerializable("podcast") as Podcast, object : ApiCallback<List<Episode>> {
            override fun onSuccess(model: List<Episode>) {
                episodes += model
                episodesAdapter.notifyDataSetChanged()
            }

            override fun onError(error: String) = Timber.e(error)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = episodesAdapter
        }

    companion object {
        fun newInstance(podcast: Podcast) = EpisodeFragment().apply { arguments = Bundle().apply { putSerializable("podcast", podcast) } }
    }
}
