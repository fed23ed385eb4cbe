/*
 * Shows a markdown string as a list row. The constructor builds one MarkyMark renderer with
 * PetramFlavor and a Picasso-backed image loader. bind reuses that renderer each time it passes it
 * and the text to the row's MarkyMarkView.
 */
package com.dorvetor.petram.activities

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymark.MarkyMark
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class DynamicTagMarkdownItem(private val markdown: String, context: Context?, activity: Activity?) :
    Item() {
    private val markyMark: MarkyMark<View>

    init {
        val flavor = PetramFlavor()
        // Construction throws if context is null.
        markyMark = MarkyMarkAndroid.getMarkyMark(activity, flavor, PicassoImageLoader(context!!))
    }
    override fun getLayout() = R.layout.item_markdown_row

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The renderer is set before the markdown so that the text is rendered with it, and the
        // safe calls skip a layout that has no markdownView.
        viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView)?.setMarkyMark(markyMark)
        viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView)?.setMarkdown(markdown)
    }
}
