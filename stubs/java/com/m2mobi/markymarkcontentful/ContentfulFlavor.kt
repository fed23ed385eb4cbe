// Stand-in for MarkyMark-Contentful (com.m2mobi.markymarkcontentful), which no registry here serves:
// only the members Petram calls.
package com.m2mobi.markymarkcontentful

import com.m2mobi.markymark.Flavor
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Markdown as Contentful's editor writes it: all CommonMark blocks, inline HTML kept, and a single
 * newline shown as a line break, as the editor's preview shows it.
 */
class ContentfulFlavor : Flavor {
    override fun configureParser(builder: Parser.Builder) {
    }

    override fun configureRenderer(builder: HtmlRenderer.Builder) {
        builder.softbreak("<br />")
    }
}
