// Stand-in for MarkyMark (com.m2mobi.markymark), which no registry here serves: only the members Petram
// calls. Parsing is done by commonmark-java.
package com.m2mobi.markymark

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/** A markdown dialect: how the commonmark parser reads it and how its text blocks are rendered. */
interface Flavor {
    fun configureParser(builder: Parser.Builder)

    fun configureRenderer(builder: HtmlRenderer.Builder)
}
