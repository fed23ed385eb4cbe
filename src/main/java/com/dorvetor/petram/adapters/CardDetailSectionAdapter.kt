/*
 * Turns each item of one card section into a Groupie row when the adapter is constructed. The
 * item's type chooses the row kind: plain values, tappable phone, email or URL values, or Markdown
 * text.
 */
package com.dorvetor.petram.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSection
import com.dorvetor.petram.models.CardSectionItemType
import com.dorvetor.petram.ui.cards.CardSectionActionableItem
import com.dorvetor.petram.ui.cards.CardSectionMarkdownItem
import com.dorvetor.petram.ui.cards.CardSectionStaticItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class CardDetailSectionAdapter(private val card: Card, private val section: CardSection, private val attribution: Attribution?, private var context: Context?, private var activity: FragmentActivity?) : GroupAdapter<GroupieViewHolder>() {

    // Initialization
    init {
        // Rows appear in the section's item order. Nothing clears or rebuilds the adapter later,
        // so the list shows the section as it was at construction.
        section.items.forEach { item->
            when(item.itemType) {
                CardSectionItemType.String, CardSectionItemType.Date, CardSectionItemType.Number -> add(
                    CardSectionStaticItem(item, context, activity))
                // Only the actionable rows get the card and the attribution, alongside the context
                // and activity that every row gets.
                CardSectionItemType.Phone, CardSectionItemType.Email, CardSectionItemType.Url -> add(
                    CardSectionActionableItem(item, card, attribution, context, activity))
                CardSectionItemType.Text -> add(CardSectionMarkdownItem(item, context, activity))
            }
        }
    }
}
