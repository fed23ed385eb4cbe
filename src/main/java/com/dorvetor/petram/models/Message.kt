/*
 * Builds a Message from a Firebase RemoteMessage's data payload, returning null unless title, body
 * and message_id are all non-empty. send_date is parsed as a UTC timestamp with milliseconds and
 * falls back to the current time. link is parsed as JSON into a LinkComponent with snake_case
 * field names, using a shared, lazily created Gson, and is dropped on failure. read starts false
 * and can only be set true through markAsRead.
 */
package com.dorvetor.petram.models

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.models.components.LinkComponent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class Message(
    var messageID: String = "",
    var identifier: String = "",
    var deliveryTime: Long = 0,
    var title: String = "",
    var body: String = "",
    var link: LinkComponent? = null,
    var sendDate: Date,
) {
    var read: Boolean = false
        private set

    /**
     * The data class hash depends on every constructor property, including link and sendDate, but
     * not on read, which is declared in the body.
     */
    fun id(): Int {
        return hashCode()
    }

    fun markAsRead() {
        read = true
    }

    companion object {
        val gson by lazy {
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        }

        fun new(remote: RemoteMessage): Message? {
            val title = remote.data["title"]
            val body = remote.data["body"]
            val messageID = remote.data["message_id"]

            if (title.isNullOrEmpty() || body.isNullOrEmpty() || messageID.isNullOrEmpty()) {
                return null
            }

            // Get the send date.
            val sendDate = Date()
            remote.data["send_date"]?.let {
                try {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    sendDate.time = dateFormat.parse(it)!!.time
                } catch (e: Exception) {
                    // Use the current date if the parsing of the send date fails.
                }
            }

            // Get the LinkComponent.
            val linkComponent = remote.data["link"]?.let {
                try {
                    gson.fromJson(it, LinkComponent::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            // Create the Message object.
            return Message(
                messageID = messageID,
                identifier = remote.messageId!!,
                deliveryTime = remote.sentTime,
                title = title,
                body = body,
                link = linkComponent,
                sendDate = sendDate
            )
        }
    }
}
