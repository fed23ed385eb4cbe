/*
 * Builds a Groupie adapter for one card: a header item first, then one Section per non-empty card
 * section, each wrapping a CardSectionContainerItem. The header must be built before the sections
 * because buildCard clears the adapter, so running it afterwards would drop every section.
 */
package com.dorvetor.petram.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSection
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.ui.cards.CardSectionContainerItem
import com.dorvetor.petram.ui.components.CardComponentItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class CardDetailAdapter(private var card: Card, private val attribution: Attribution?, private var context: Context?, private var activity: FragmentActivity?):
    GroupAdapter<GroupieViewHolder>() {

    // Intialization
    init {
        this.buildCard()
        this.buildSections()
    }

    // Bulid Card
    private fun buildCard() {
        clear()
        // Header
        val component = CardComponent(card.cardId, card.name, "Card", card.cardId, card.templateId)
        val item = CardComponentItem(component, context, activity, null,true)
        add(item)
    }

    // Build sections
    private fun buildSections() {
        card.sections?.forEach { section->
            if (section == null || section.items.isEmpty()) {
                return@forEach
            }
            val sectionGroup = Section()
            sectionGroup.add(CardSectionContainerItem(card, section, attribution, context, activity))
            add(sectionGroup)
        }
    }
}
