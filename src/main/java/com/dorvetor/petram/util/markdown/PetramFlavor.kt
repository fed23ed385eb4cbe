package com.dorvetor.petram.util.markdown

import com.m2mobi.markymark.Flavor
import org.commonmark.node.BlockQuote
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.ListBlock
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Petram's markdown, as written in the app's back office: CommonMark without indented code blocks (text
 * pasted with leading spaces stays text), a single newline kept as a line break (so the line-cut
 * "read more" text shows as written).
 */
class PetramFlavor : Flavor {
    override fun configureParser(builder: Parser.Builder) {
        builder.enabledBlockTypes(
            setOf(
                Heading::class.java,
                HtmlBlock::class.java,
                ThematicBreak::class.java,
                FencedCodeBlock::class.java,
                BlockQuote::class.java,
                ListBlock::class.java
            )
        )
    }

    override fun configureRenderer(builder: HtmlRenderer.Builder) {
        builder.softbreak("<br />")
    }
}
