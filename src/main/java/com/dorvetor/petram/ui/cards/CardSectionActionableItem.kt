/*
 * A list row built with the Groupie library that shows a card section item's title and value and
 * runs an action when the row is tapped. The action depends on the item type: a URL opens through
 * the router, a phone number goes to Dialer, and an email address opens a mail app chooser. Each
 * of these records its kind on the attribution and then tracks a card-actioned analytics event.
 * Any other item type does nothing and records nothing.
 */
package com.dorvetor.petram.ui.cards

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSectionItem
import com.dorvetor.petram.models.CardSectionItemType
import com.dorvetor.petram.ui.misc.Dialer
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_item_actionable.view.*

class CardSectionActionableItem (private val item: CardSectionItem, private val card: Card, private val attribution: Attribution?, private var context: Context?, private var activity: FragmentActivity?) : Item() {
    override fun getLayout(): Int {
        return R.layout.card_item_actionable
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.labelView.text = item.title
        viewHolder.itemView.valueView.text = item.value

        viewHolder.itemView.setOnClickListener {
            perform()
        }
    }

    // The subtype is written onto the shared attribution object before the action runs, so the
    // analytics event at the end reports which kind of action happened.
    fun perform () {
        when (item.itemType) {
            CardSectionItemType.Url -> {
                attribution?.subType = "WEB"
                Petram.router.web(activity, item.value)
            }
            CardSectionItemType.Phone -> {
                attribution?.subType = "PHONE"
                Dialer(item.value, context!!, activity).dial()
            }
            CardSectionItemType.Email -> {
                attribution?.subType = "EMAIL"
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.fromParts("mailto", item.value, null)
                activity?.startActivity(Intent.createChooser(emailIntent, item.title))
            }
            else -> {
                // Returning here skips the analytics call, so unsupported item types leave no
                // trace.
                return
            }
        }

        // This throws if the item was built with a null context.
        Petram.analytics.track(AnalyticEvent.cardActioned(context!!, card, attribution))
    }
}
