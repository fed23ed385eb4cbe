/*
 * Shows each parsed RSS Article as one RSSFeedItem in a Groupie adapter, in the order of the given
 * list, built once at construction; an empty list leaves the adapter empty.
 */
package com.dorvetor.petram.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.ui.misc.RSSFeedItem
import com.prof.rssparser.Article
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class RSSFeedAdapter(private var articles: List<Article>, private var context: Context?, private var activity: FragmentActivity?) : GroupAdapter<GroupieViewHolder>() {

    // Initialization
    init {
        build()
    }

    // Build
    private fun build() {
        clear()
        articles.forEach { article ->
            add(RSSFeedItem(article, context, activity))
        }
    }
}
