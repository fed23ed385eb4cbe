/*
 * Shows a markdown component in a MarkyMarkView and can cut it short behind a read-more button.
 * markdownText chooses both the text to show and whether the button is visible. bind calls it once
 * on bind and again on each button click after flipping component.readMoreToggled. Because that
 * flag lives on the component, the expanded state survives rebinding. style colours the button's
 * text and ripple.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.google.android.material.button.MaterialButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class MarkdownItem(private val component: MarkdownComponent, private var context: Context?, private var activity: FragmentActivity?)
    : ComponentItem(component, context) {
    override fun getLayout(): Int {
        return R.layout.component_markdown
    }

    /**
     * Built once per item at construction, so context must be non-null when the item is created or
     * the !! throws.
     */
    private val markyMark = MarkyMarkAndroid.getMarkyMark(context!!, PetramFlavor(), PicassoImageLoader(context!!))

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        style(viewHolder)
        viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).setOnClickListener {
            component.readMoreToggled = !component.readMoreToggled
            viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView).setMarkdown(markdownText(viewHolder.itemView))
        }
        // A null readMoreText and an empty readMoreText both fall back to the title_read_more
        // string resource.
        if (component.readMoreText != null) {
            if (component.readMoreText != "") {
                viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).setText(component.readMoreText)
            } else {
                viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).setText(R.string.title_read_more)
            }
        } else {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).setText(R.string.title_read_more)
        }
        viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView)?.setMarkyMark(markyMark)
        viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView)?.setMarkdown(markdownText(viewHolder.itemView))
    }

    private fun markdownText(itemView: View): String {
        // When readMore is null or false, the full text is shown with no button.
        if (component.readMore != true) {
            itemView.findViewById<MaterialButton>(R.id.btn_read_more).visibility = View.GONE
            return component.markdown
        }
        val components = component.markdown.lines()
        // Cuts only past readMoreLines + 2 lines. With readMoreLines = 3, text of 5 lines or fewer
        // is shown whole. Text of 6 lines shows its first 5 lines plus a "..." line.
        if (components.size <= component.readMoreLines + 2) {
            itemView.findViewById<MaterialButton>(R.id.btn_read_more).visibility = View.GONE
            return component.markdown
        }
        if (!component.readMoreToggled) {
            // lines() also splits on \r\n and \r, but the shortened text is joined back with \n
            // only.
            return components.subList(0, component.readMoreLines + 2).toMutableList().also {
                it.add("...")
                itemView.findViewById<MaterialButton>(R.id.btn_read_more).visibility = View.VISIBLE
            }.joinToString("\n")
        }
        // Once expanded, the button is hidden, so no control for collapsing the text remains.
        itemView.findViewById<MaterialButton>(R.id.btn_read_more).visibility = View.GONE
        return component.markdown
    }

    fun style(viewHolder: GroupieViewHolder) {
        // Uses the theme's secondary colour unless the component sets readMoreTextColor. Both
        // strings must parse, or Color.parseColor throws.
        var color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        component.readMoreTextColor?.let { color = Color.parseColor(it) }
        viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).setTextColor(color)
        // The ripple list has only the enabled state, mapped to the same colour as the text.
        viewHolder.itemView.findViewById<MaterialButton>(R.id.btn_read_more).rippleColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(color)
        )
    }
}
