/*
 * Shows one content page as a vertical RecyclerView list, chosen by the fragment arguments.
 * newInstance packs a page ID and an optional menu ID. onActivityCreated picks inflateMenuPage
 * when the menu ID resolves through menuFor, and inflatePage otherwise. Both paths store the page
 * in PageViewModel, set the activity title (cleared for the home page), apply the theme background
 * and bind a PageFragmentAdapter. A page's menuAffinityId overrides the menu chosen.
 */
package com.dorvetor.petram.ui.page

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.PageFragmentAdapter
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page

import kotlinx.android.synthetic.main.page_fragment.*

class PageFragment : Fragment() {

    companion object {
        /**
         * The "page_id" and "menu_id" keys must match those read in onActivityCreated and
         * inflatePage; leaving out menu_id makes getString return null there.
         */
        fun newInstance(pageID : String, menuID : String? = null): PageFragment {
            val fragment = PageFragment()
            val args = Bundle()
            args.putString("page_id", pageID)
            if (menuID != null) {
                args.putString("menu_id", menuID)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: PageViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.page_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val arguments = this.arguments
        // inflatePage runs in two cases: when menu_id is absent, or when menuFor returns null for
        // it. The let blocks yield Unit otherwise, so neither fallback fires.
        arguments?.getString("menu_id")?.let {
            Petram.application?.menuFor(it)?.let {(menu, page)->
                inflateMenuPage(menu, page)
            }?: run {
                inflatePage()
            }
        } ?: run {
            inflatePage()
        }
    }

    // page comes from menuFor's pair and is nullable, but the !! below throws if it is null.
    private fun inflateMenuPage(menu: Menu, page: Page?) {
        viewModel =
            ViewModelProviders.of(this).get(PageViewModel::class.java)
        viewModel.setPage(page)

        if (page!!.id != Petram.application!!.home().id) {
            activity?.title = page.title
        } else {
            activity?.title = null
        }

        //Use menu specified in args unless we have a page with menu affinity.
        val menu : Menu = page.menuAffinityId?.let {
            // With no matching affinity menu, the menu from the arguments is kept.
            Petram.application!!.menuFor(it)?.first?.let {
                it
            }?:run { menu }
        }?: run { menu }

        // parseColor throws IllegalArgumentException if the theme colour string cannot be parsed.
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))

        val adapter = PageFragmentAdapter(page, menu, context, activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        // listView is looked up in the inflated page_fragment layout, which onCreateView has
        // already created by this point.
        listView.layoutManager = layoutManager
        listView.adapter = adapter
    }

    private fun inflatePage() {
        viewModel =
            ViewModelProviders.of(this).get(PageViewModel::class.java)
        // page_id is required on this path; a missing value throws here.
        val pageId = arguments?.getString("page_id")!!

        val page = Petram.application?.page(pageId)
        viewModel.setPage(page)

        //Force bang. If this crashes we have a good reason to as we should ALWAYS be able to
        //locate a valid page when navigating to PageFragment
        if (page!!.id != Petram.application!!.home().id) {
            activity?.title = page.title
        } else {
            activity?.title = null
        }

        //If a page contains a menu affinity ID use that menu
        val menu : Menu? = page.menuAffinityId?.let {
            // Unlike inflateMenuPage, there is no fallback menu here, so a page without a
            // resolvable affinity gives the adapter a null menu.
            Petram.application!!.menuFor(it)?.first?.let {
                it
            }
         }

        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))

        val adapter = PageFragmentAdapter(page, menu, context, activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        listView.layoutManager = layoutManager
        listView.adapter = adapter
    }
}
