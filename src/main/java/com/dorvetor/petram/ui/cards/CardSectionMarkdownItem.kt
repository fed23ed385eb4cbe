/*
 * Renders one section item's value as Markdown with a MarkyMark renderer. The renderer is built
 * once per item from PetramFlavor and a Picasso-backed image loader. bind only hands that renderer
 * and the text to markdownView.
 */
package com.dorvetor.petram.ui.cards

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.CardSectionItem
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymark.MarkyMark
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_item_markdown.view.*

class CardSectionMarkdownItem(private val item: CardSectionItem, private var context: Context?, private var activity: FragmentActivity?): Item() {
    override fun getLayout(): Int {
        return R.layout.card_item_markdown
    }

    // Runs at construction, so context must be non-null when the item is created; a null context
    // throws here rather than at bind.
    private val markyMark: MarkyMark<View> = MarkyMarkAndroid.getMarkyMark(context!!, PetramFlavor(), PicassoImageLoader(context!!))

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.markdownView.setMarkyMark(markyMark)
        viewHolder.itemView.markdownView.setMarkdown(item.value)
    }
}
