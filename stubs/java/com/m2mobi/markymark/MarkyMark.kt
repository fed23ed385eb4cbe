// Stand-in for MarkyMark (com.m2mobi.markymark), which no registry here serves: only the members Petram
// calls. Parsing is done by commonmark-java.
package com.m2mobi.markymark

import org.commonmark.node.Node
import org.commonmark.parser.Parser

/** Parses markdown in the given [Flavor] and hands the document to a [Converter] that makes Ts of it. */
class MarkyMark<T>(flavor: Flavor, private val converter: Converter<T>) {
    private val parser: Parser = Parser.builder().also { flavor.configureParser(it) }.build()

    fun interface Converter<T> {
        fun convert(document: Node): List<T>
    }

    fun parseMarkdown(markdown: String): List<T> = converter.convert(parser.parse(markdown))
}
