/*
 * Keeps a newest-first list of messages that is read lazily from Petram.storage on the first call
 * of any of its methods and saved back after each change. Each mutating method loads first, so it
 * never saves an empty list over stored messages.
 */
package com.dorvetor.petram

import android.content.Context
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Message

class Messaging() {

    /**
     * Makes loadMessages read storage at most once; nothing sets it back, so it stays true after
     * clearMessages.
     */
    private var loadedMessages: Boolean = false
    var messages: ArrayList<Message> = ArrayList()

    fun add(context: Context, message: Message) {
        if (!loadedMessages) {
            loadMessages(context)
        }

        // A message whose messageID is already present is ignored, so a message delivered twice is
        // stored once.
        if (messages.any { it.messageID == message.messageID }) {
            return
        }

        // Inserting at index 0 keeps the newest message first.
        messages.add(0, message)
        Petram.storage.saveMessages(context, messages)
    }

    fun readMessage(context: Context, message: Message) {
        if (!loadedMessages) {
            loadMessages(context)
        }

        // Only an unread message is tracked and saved, so opening it again sends no second
        // messageOpened event.
        if (!message.read) {
            message.markAsRead()
            Petram.analytics.track(AnalyticEvent.messageOpened(context, message))
            Petram.storage.saveMessages(context, messages)
        }
    }

    fun deleteMessage(context: Context, message: Message) {
        if (!loadedMessages) {
            loadMessages(context)
        }

        // A message not found by indexOf gives -1 and leaves storage untouched.
        val index = messages.indexOf(message)
        if (index != -1) {
            messages.removeAt(index)
            Petram.storage.saveMessages(context, messages)
        }
    }

    fun loadMessages(context: Context) {
        if (loadedMessages) {
            return
        }

        messages = Petram.storage.loadMessages(context)
        loadedMessages = true
    }

    fun clearMessages(context: Context) {
        if (!loadedMessages) {
            loadMessages(context)
        }

        // An empty list skips the storage call.
        if (messages.count() == 0) {
            return
        }

        messages = ArrayList()

        Petram.storage.clearMessages(context)
    }

    fun logout(context: Context) {
        clearMessages(context)
    }

}
