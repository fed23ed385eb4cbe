/*
 * Displays one parsed RSS channel as a vertical article list. newInstance stores the Channel as a
 * serializable argument under the key "channel". onActivityCreated reads it back once the view
 * exists and hands it to inflateChannel. inflateChannel sets the activity title, paints the root
 * view with the theme background and binds an RSSFeedAdapter over the articles to the list.
 * handleError shows the error detail in an error snackbar.
 */
package com.dorvetor.petram.ui.misc

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.RSSFeedAdapter
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.ui.page.PageViewModel
import com.prof.rssparser.Channel

class RSSFeedFragment : Fragment() {

    private var viewModel: PageViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.rss_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // With no arguments or no "channel" entry nothing is bound; the cast assumes the entry
        // came from newInstance.
        arguments?.let {
            val channel = it.getSerializable("channel")
            channel?.let {
                inflateChannel(it as Channel)
            }

        }
    }

    private fun inflateChannel(channel: Channel) {
        activity?.title = channel.title
        // Petram.config must already be loaded here, or the !! throws.
        view?.let { v -> v.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor)) }

        val feedAdapter = RSSFeedAdapter(channel.articles, context, activity)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.listView).apply {
            layoutManager = linearLayoutManager
            adapter = feedAdapter
        }

    }


    fun handleError(error: Error) {
        IconSnackBar.error(requireContext(), error.detail, resources, requireView()).show()
    }

    companion object {
        fun newInstance(channel: Channel): RSSFeedFragment {
            val fragment = RSSFeedFragment()
            val args = Bundle()
            args.putSerializable("channel", channel)
            fragment.arguments = args

            return fragment
        }
    }
}
