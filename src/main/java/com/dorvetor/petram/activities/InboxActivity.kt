/*
 * Shows the stored inbox messages in a swipeable list and keeps the shared Petram.messaging store
 * in step with whatever the user removes. onCreate styles the toolbar, loads the messages,
 * switches the ViewFlipper between its two children depending on whether any messages exist, and
 * fills the list only when there are some. Swiping a row or tapping the trash button deletes from
 * both the store and the one GroupAdapter the activity owns. After the list is built, a
 * "message_id" extra in the launching intent marks the matching message as read and runs its link.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle
import android.widget.ViewFlipper

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.decoration.SwipeTouchCallback
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.ui.messaging.MessageItem
import com.dorvetor.petram.ui.messaging.MessageItemLink
import com.mikepenz.iconics.view.IconicsButton
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class InboxActivity : BaseActivity() {
    private val adapter = GroupAdapter<GroupieViewHolder>()

    /**
     * Swipe handler that is attached to the list in populateMessages; each swiped row is deleted
     * from storage before it leaves the adapter.
     */
    private val touchCallback = object : SwipeTouchCallback(Color.GRAY) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // adapterPosition maps the swiped holder back to its Groupie item. Both row types wrap
            // a message, so each branch deletes the stored record behind the row.
            val item = adapter.getItem(viewHolder.adapterPosition)

            if (item is MessageItem) {
                Petram.messaging.deleteMessage(applicationContext, item.message)
            } else if (item is MessageItemLink) {
                Petram.messaging.deleteMessage(applicationContext, item.message)
            }

            adapter.remove(item)
        }

        // Returning false turns off drag reordering, so swiping is the only gesture handled.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)

        // Add custom toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))

        // Status bar styling
        setupStatusAndToolbar(toolbar)

        // Set up custom menu
        this.setupMenu(savedInstanceState, toolbar)
        supportActionBar?.setTitle(R.string.navigation_title_inbox)

        // This must run before the emptiness check below, which reads the messages that were just
        // loaded.
        Petram.messaging.loadMessages(applicationContext)

        // The flipper picks the empty state or the list, and the adapter is filled and attached
        // only when there is something to show.
        if(Petram.messaging.messages.isEmpty()) {
            findViewById<ViewFlipper>(R.id.flipper).showNext()
        } else {
            findViewById<ViewFlipper>(R.id.flipper).showPrevious()
            populateMessages()
        }

        val button = findViewById<IconicsButton>(R.id.trashButton)
        button.setTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        // The store and the adapter are cleared together so the visible list keeps matching
        // storage.
        button.setOnClickListener {
            Petram.messaging.clearMessages(applicationContext)
            adapter.clear()
        }

        // Check deep link
        val bundle = intent.extras
        // A launch carrying a "message_id" extra opens that message straight away, after the list
        // has been set up.
        if(bundle != null) {
            val messageID = bundle.getString("message_id")
            if(messageID != null) {
                handleDeepLink(messageID)
            }
        }
    }

    private fun handleDeepLink(messageID: String) {
        // The message is looked up by ID among the loaded messages, so an ID that is not found
        // does nothing.
        val message = Petram.messaging.messages.firstOrNull { it.messageID == messageID }

        if(message != null) {
            // Read the message
            Petram.messaging.readMessage(applicationContext, message)

            // Set up attribution
            val attribution = Attribution(null, null, message.messageID)

            // Execute the link
            val link = message.link

            if(link != null) {
                // The link receives this activity, its root view and an Attribution that carries
                // only the message ID.
                link.perform(applicationContext, this, this.window.decorView.rootView, attribution)
            }
        }
    }

    private fun populateMessages() {
        // Populate the groups into a list
        Petram.messaging.messages.forEach {
            // Messages with a link get the link-capable row type and the rest get the plain row.
            if (it.link != null) {
                    val item = MessageItemLink(it, applicationContext, this)
                    adapter.add(item)
                } else {
                    val item = MessageItem(it, applicationContext, this)
                    adapter.add(item)

                }
        }

        // The touch helper is attached only here, so swipe-to-delete exists only when the list was
        // populated at creation.
        val helper = ItemTouchHelper(touchCallback)
        helper.attachToRecyclerView(findViewById(R.id.listView))

        // Show
        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = RecyclerView.VERTICAL

        findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }
}
