/*
 * Binds a plain message row that shows the title, body and how long ago the message was sent. A
 * tap on the card marks it read through Petram.messaging. Only leftward swipes are reported as
 * allowed.
 */
package com.dorvetor.petram.ui.messaging

import android.content.Context
import android.text.format.DateUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Message
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.Calendar

class MessageItem(val message: Message, private var context: Context?, activity: AppCompatActivity?): Item() {
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int {
        return R.layout.item_message
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val title = viewHolder.itemView.findViewById<TextView>(R.id.title)
        val body = viewHolder.itemView.findViewById<TextView>(R.id.body)
        val pubDate = viewHolder.itemView.findViewById<TextView>(R.id.pubDate)

        title.text = message.title
        body.text = message.body
        // Compares the send time with the current time at minute resolution, so the text is fixed
        // at bind time and only updates when the row is rebound.
        pubDate.text = DateUtils.getRelativeTimeSpanString(message.sendDate.time, Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)

        // Tap Handler
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            // Throws if the item was created with a null context.
            Petram.messaging.readMessage(context!!, message)
        }
    }

    /**
     * Reports LEFT as the only allowed swipe direction to whatever ItemTouchHelper callback reads
     * it.
     */
    override fun getSwipeDirs(): Int = ItemTouchHelper.LEFT
}
