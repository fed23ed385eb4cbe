/*
 * Shows one card section as a row with a title and a vertical nested list built by
 * CardDetailSectionAdapter. The card, section, attribution, context and activity go straight to
 * that adapter. Each bind builds a fresh adapter and layout manager for the row's view.
 */
package com.dorvetor.petram.ui.cards

import android.content.Context
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.CardDetailSectionAdapter
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSection
import com.dorvetor.petram.util.isColorDark
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_section.view.*

class CardSectionContainerItem (
    private val card: Card,
    private val section: CardSection,
    private val attribution: Attribution?,
    private var context: Context?,
    private var activity: FragmentActivity?
) : Item()  {

    override fun getLayout(): Int {
        return R.layout.card_section
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // Built from the constructor values on every bind; nothing is cached on the item between
        // binds.
        val adapter = CardDetailSectionAdapter(card, section, attribution, context, activity)

        // Petram.config must be set before binding or the !! throws, and the background must be a
        // string Color.parseColor accepts. The title turns white when isColorDark reports the
        // background as dark, otherwise black.
        if (isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))) {
            viewHolder.itemView.sectionTitleView.setTextColor(Color.WHITE)
        } else {
            viewHolder.itemView.sectionTitleView.setTextColor(Color.BLACK)
        }

        // A layout manager can serve only one RecyclerView at a time, so each bind creates its
        // own.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        viewHolder.itemView.sectionTitleView.text = section.title
        viewHolder.itemView.listView.layoutManager = layoutManager
        viewHolder.itemView.listView.adapter = adapter
    }
}
