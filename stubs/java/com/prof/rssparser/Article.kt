// Stand-in for RSS-Parser (com.prof.rssparser), which no registry here serves: only the members Petram calls.
package com.prof.rssparser

import java.io.Serializable

/** One <item> of an RSS 2.0 feed. [image] is the item's image enclosure, media image or first <img>. */
data class Article(
    val title: String?,
    val link: String?,
    val pubDate: String?,
    val description: String?,
    val content: String?,
    val image: String?
) : Serializable
