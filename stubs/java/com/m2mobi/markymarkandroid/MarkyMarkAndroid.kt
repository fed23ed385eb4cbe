// Stand-in for MarkyMark-Android (com.m2mobi.markymarkandroid), which no registry here serves: only the
// members Petram calls. Markdown is parsed by commonmark-java and shown through android.text.Html.
package com.m2mobi.markymarkandroid

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.m2mobi.markymark.Flavor
import com.m2mobi.markymark.MarkyMark
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.renderer.html.HtmlRenderer

object MarkyMarkAndroid {
    /** A MarkyMark that turns markdown into Views: TextViews for text, ImageViews for images. */
    @JvmStatic
    fun getMarkyMark(context: Context?, flavor: Flavor, imageLoader: ImageLoader): MarkyMark<View> {
        val renderer = HtmlRenderer.builder().also { flavor.configureRenderer(it) }.build()
        return MarkyMark(flavor, ViewConverter(context, renderer, imageLoader))
    }
}

/**
 * Renders consecutive text blocks as HTML into one TextView, and lifts every image out of its block into
 * an ImageView of its own, filled by the ImageLoader.
 */
private class ViewConverter(
    private val context: Context?,
    private val renderer: HtmlRenderer,
    private val imageLoader: ImageLoader
) : MarkyMark.Converter<View> {

    override fun convert(document: Node): List<View> {
        val context = checkNotNull(context) { "MarkyMarkAndroid.getMarkyMark was given no Context" }
        val views = ArrayList<View>()
        val html = StringBuilder()

        var block = document.firstChild
        while (block != null) {
            val next = block.next
            val images = ArrayList<Image>()
            block.accept(object : AbstractVisitor() {
                override fun visit(image: Image) {
                    images.add(image)
                }
            })
            images.forEach { it.unlink() }
            html.append(renderer.render(block))
            if (images.isNotEmpty()) {
                textView(context, html)?.let { views.add(it) }
                html.setLength(0)
                images.forEach { views.add(imageView(context, it)) }
            }
            block = next
        }
        textView(context, html)?.let { views.add(it) }
        return views
    }

    private fun textView(context: Context, html: CharSequence): TextView? {
        val text = SpannableStringBuilder(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY))
        while (text.isNotEmpty() && text.last().isWhitespace()) text.delete(text.length - 1, text.length)
        if (text.isBlank()) return null
        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setText(text)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun imageView(context: Context, image: Image): ImageView {
        val alt = StringBuilder()
        image.accept(object : AbstractVisitor() {
            override fun visit(text: Text) {
                alt.append(text.literal)
            }
        })
        return ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = alt.ifEmpty { image.title }
            imageLoader.loadImage(this, image.destination)
        }
    }
}
