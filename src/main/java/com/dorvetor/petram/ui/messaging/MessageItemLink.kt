/*
 * Binds a message row that also carries an optional link card. It shows the title, body and
 * relative send time. When the message has a link, it fills in the link's title, description and a
 * themed icon. A tap first marks the message read through Petram.messaging, then performs the
 * link, if there is one, with an Attribution that carries the message id. Link icons and
 * performing the link both depend on a non-null activity.
 */
package com.dorvetor.petram.ui.messaging

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.Calendar

class MessageItemLink(val message: Message, private var context: Context?, activity: AppCompatActivity?): Item() {
    /**
     * Stored as FragmentActivity because updateIcon uses its applicationContext and perform passes
     * it to LinkComponent.perform.
     */
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int {
        return R.layout.item_message_link
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val title = viewHolder.itemView.findViewById<TextView>(R.id.title)
        val body = viewHolder.itemView.findViewById<TextView>(R.id.body)
        val pubDate = viewHolder.itemView.findViewById<TextView>(R.id.pubDate)

        title.text = message.title
        body.text = message.body
        pubDate.text = DateUtils.getRelativeTimeSpanString(message.sendDate.time, Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)

        // Update the link embedded in the message (if one exists)
        message.link?.let {
            // Without a link the link views keep whatever the layout or a previous bind left in
            // them.
            updateLink(it, viewHolder)
        }

        // Tap Handler
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            // The message is marked read before its link is performed.
            Petram.messaging.readMessage(context!!, message)

            // If there is an associated link, perform that
            message.link?.let {
                perform(viewHolder.itemView, it)
            }
        }
    }

    // Performs the embedded link if it exists
    private fun perform(view: View, component: LinkComponent)  {
        // Only the message id is set; the other two Attribution arguments are null.
        val attribution = Attribution(null, null, message.messageID)
        // Throws if either context or activity was null when the item was built.
        component.perform(context!!, activity!!, view, attribution)
    }

    private fun updateLink(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Update basic properties of the link
        viewHolder.itemView.findViewById<TextView>(R.id.linkTitle).text = link.title
        viewHolder.itemView.findViewById<TextView>(R.id.linkDescription).text = link.description

        // Update the icon for the link
        updateIcon(link, viewHolder)
    }

    /**
     * The icon colour is defaultGlyphColor when set, otherwise secondaryColor. RSS links get the
     * RSS glyph. Every other type, and a missing type, gets the plain link glyph, all at 24dp.
     */
    private fun updateIcon(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Base color for the link icon
        val secondaryColor = Color.parseColor(Petram.config!!.theme.secondaryColor)
        val iconColor =
            if (Petram.config!!.theme.defaultGlyphColor != null) Color.parseColor(Petram.config!!.theme.defaultGlyphColor!!)
            else secondaryColor

        // Handle Nil Link Types
        if (link.linkType == null) {
            // The safe call means a layout without linkIcon is simply left alone.
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
            )
            // Returning here is what makes the !! on linkType in the when below hold.
            return
        }

        // Create the linkIcons depending on the link type
        when (link.linkType!!) {
            LinkType.Web -> viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
            )
            LinkType.Menu -> viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
            )
            LinkType.Page -> viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
            )
            LinkType.RSS -> viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_rss).color(iconColor).sizeDp(24)
            )
            LinkType.SSO -> viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
            )
            else -> {
                // Covers any LinkType not listed above with the plain link glyph.
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.setIcon(
                    IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24)
                )
            }
        }
    }

    /**
     * As in MessageItem, only a left swipe is reported as allowed.
     */
    override fun getSwipeDirs(): Int = ItemTouchHelper.LEFT
}
