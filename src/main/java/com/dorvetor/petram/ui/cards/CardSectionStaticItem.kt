/*
 * Shows one section item as a label and value pair, copying its title and value into two text
 * views on every bind; bind reads nothing but the item.
 */
package com.dorvetor.petram.ui.cards

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.CardSectionItem
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_item_static.view.*

class CardSectionStaticItem(private val item: CardSectionItem, private var context: Context?, private var activity: FragmentActivity?) : Item() {
    override fun getLayout(): Int {
        return R.layout.card_item_static
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.labelView.text = item.title
        viewHolder.itemView.valueView.text = item.value
    }
}
