/*
 * Turns incoming Firebase push messages into stored records and visible notifications, and keeps
 * the device messaging token current. onNewToken keeps the token in memory on Petram and also
 * persists it. onMessageReceived converts the RemoteMessage into a Message, then saves it by
 * enqueuing a background MessagingWorker job and shows a notification. Tapping that notification
 * opens SplashActivity carrying the message's messageID.
 */
package com.dorvetor.petram

import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.models.Message

class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Petram.messagingToken = token
        Petram.storage.saveMessagingToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val msg = Message.new(message)
        // Payloads that Message.new cannot turn into a Message are dropped with no save and no
        // notification.
        if (msg != null) {
            saveMessage(msg)
            showNotification(msg)

            Log.d("Petram", "Received message to onMessageReceived, ${msg.title}")
        }
    }

    private fun saveMessage(message: Message) {
        Log.d("Petram", "save emessage, ${applicationContext.packageName}")
        // The worker gets the message as a JSON string under the key "message", so it must read
        // and parse that same key.
        val json = Gson().toJson(message)
        val data = Data.Builder().putString("message", json).build()

        val workRequest = OneTimeWorkRequest.Builder(MessagingWorker::class.java)
            .setInputData(data)
            .build()

        WorkManager.getInstance().apply {
            beginWith(workRequest).enqueue()
        }
    }

    private fun showNotification(message: Message) {
        Log.d("Petram", "Showing notification")

        val packageName = applicationContext?.packageManager?.getNameForUid(
            Binder.getCallingUid()
        )
        val smallIconID = resources?.getIdentifier(
            "ic_action_bell", "drawable", packageName
        )

        // Notifications go to the "messaging" channel id.
        val builder =
            NotificationCompat.Builder(this, "messaging")
                .setSmallIcon(smallIconID!!)
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        handleDeepLink(builder, message)

        with(NotificationManagerCompat.from(this)) {
            // message.id() is the notification id here and the PendingIntent request code in
            // handleDeepLink, so a later message with the same id replaces the shown notification.
            notify(message.id(), builder.build())
        }
    }

    private fun handleDeepLink(builder: NotificationCompat.Builder, message: Message) {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears any existing task so SplashActivity starts as
        // its new root.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("message_id", message.messageID)

        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, message.id(), intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
    }
}
