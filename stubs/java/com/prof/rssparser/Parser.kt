// Stand-in for RSS-Parser (com.prof.rssparser), which no registry here serves: only the members Petram calls.
// The feed is read with the platform's XmlPullParser.
package com.prof.rssparser

import android.util.Xml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.StringReader

/** Reads RSS 2.0 text into a Channel; malformed XML throws. */
class Parser private constructor() {

    /**
     * This Builder takes no settings, and this Parser only parses text it is given. RSS-Parser's
     * Builder also accepts settings such as a charset, and its Parser can fetch a feed by URL with
     * getChannel.
     */
    class Builder {
        fun build(): Parser = Parser()
    }

    suspend fun parse(rawRssFeed: String): Channel = withContext(Dispatchers.Default) {
        val xml = Xml.newPullParser()
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        xml.setInput(StringReader(rawRssFeed))
        readFeed(xml)
    }

    private fun readFeed(xml: XmlPullParser): Channel {
        xml.nextTag()
        if (xml.tag() != "rss") throw XmlPullParserException("Not an RSS feed: <${xml.name}>")
        var title: String? = null
        val articles = ArrayList<Article>()
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType != XmlPullParser.START_TAG) continue
            when (xml.tag()) {
                "channel" -> {}
                "title" -> if (xml.depth == 3 && title == null) title = readText(xml) else skip(xml)
                "item" -> articles.add(readItem(xml))
                else -> skip(xml)
            }
        }
        return Channel(title, articles)
    }

    private fun readItem(xml: XmlPullParser): Article {
        val depth = xml.depth
        var title: String? = null
        var link: String? = null
        var pubDate: String? = null
        var description: String? = null
        var content: String? = null
        var image: String? = null
        while (nextInside(xml, depth)) {
            if (xml.eventType != XmlPullParser.START_TAG) continue
            when (xml.tag()) {
                "title" -> title = readText(xml)
                "link" -> link = readText(xml)
                "pubDate" -> pubDate = readText(xml)
                "description" -> description = readText(xml)
                "content:encoded" -> content = readText(xml)
                "enclosure" -> {
                    if (xml.getAttributeValue(null, "type")?.startsWith("image/") == true && image == null) {
                        image = xml.getAttributeValue(null, "url")
                    }
                    skip(xml)
                }
                "media:content", "media:thumbnail" -> {
                    val medium = xml.getAttributeValue(null, "medium")
                    val type = xml.getAttributeValue(null, "type")
                    val isImage = xml.tag() == "media:thumbnail" || medium == "image" || type?.startsWith("image/") == true
                    if (isImage && image == null) image = xml.getAttributeValue(null, "url")
                    skip(xml)
                }
                else -> skip(xml)
            }
        }
        if (image == null) image = firstImage(content) ?: firstImage(description)
        return Article(title, link, pubDate, description, content, image)
    }

    /** Text and CDATA inside the current element, nested elements skipped; the parser ends on its end tag. */
    private fun readText(xml: XmlPullParser): String {
        val depth = xml.depth
        val text = StringBuilder()
        while (nextInside(xml, depth)) {
            if (xml.eventType == XmlPullParser.TEXT && xml.depth == depth) text.append(xml.text)
        }
        return text.toString().trim()
    }

    private fun skip(xml: XmlPullParser) {
        val depth = xml.depth
        while (nextInside(xml, depth)) {
            // Skipped.
        }
    }

    /** Moves on one event; false once at the end tag of the element opened at [depth]. */
    private fun nextInside(xml: XmlPullParser, depth: Int): Boolean {
        val event = xml.next()
        if (event == XmlPullParser.END_DOCUMENT) throw XmlPullParserException("Unexpected end of feed")
        return !(event == XmlPullParser.END_TAG && xml.depth == depth)
    }

    /** The element's name, with the conventional prefix for the content and media modules. */
    private fun XmlPullParser.tag(): String = when (namespace) {
        "" -> name
        CONTENT_NS -> "content:$name"
        MEDIA_NS -> "media:$name"
        else -> "{$namespace}$name"
    }

    private fun firstImage(html: String?): String? =
        html?.let { IMG_SRC.find(it)?.groupValues?.get(1) }

    private companion object {
        const val CONTENT_NS = "http://purl.org/rss/1.0/modules/content/"
        const val MEDIA_NS = "http://search.yahoo.com/mrss/"
        val IMG_SRC = Regex("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
    }
}
