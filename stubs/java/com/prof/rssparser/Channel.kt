// Stand-in for RSS-Parser (com.prof.rssparser), which no registry here serves: only the members Petram calls.
package com.prof.rssparser

import java.io.Serializable

/** The <channel> of an RSS 2.0 feed: its title and its items in feed order. */
data class Channel(
    val title: String?,
    val articles: List<Article>
) : Serializable
