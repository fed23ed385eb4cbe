/*
 * Feeds push messages straight into a created MessagingService, then follows the notification it
 * posts back into the app. Stored messages are emptied before and after each test. One test checks
 * that a linked message opens the inbox and then the linked page, and that it is marked read. The
 * other recreates the splash while it is loading and still expects the inbox.
 */
package com.dorvetor.petram.app

import android.app.Notification
import android.app.NotificationManager
import com.dorvetor.petram.MessagingService
import com.dorvetor.petram.Petram
import com.dorvetor.petram.activities.InboxActivity
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.stubs.AppHost
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushDeepLinkTest {
    // Petram.messaging outlives the application between tests: empty it as the inbox's trash button does.
    @Before
    fun start() {
        AppHost.boot()
        Petram.messaging.clearMessages(app)
    }

    @After
    fun clearInbox() = Petram.messaging.clearMessages(app)

    /**
     * Builds a RemoteMessage with message_id, title and body. listOfNotNull drops the link pair
     * when none is given, so the data holds three entries, or four when there is a link.
     */
    private fun push(id: String, title: String, link: String? = null) =
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("petram@fcm.googleapis.com").setMessageId("fcm-$id")
                .setData(listOfNotNull("message_id" to id, "title" to title, "body" to "Have a look.", link?.let { "link" to it }).toMap()).build()
        )

    @Test
    fun tappingAPushNotificationOpensThatMessagesLink() {
        push("msg-5", "Town hall")
        // Each push is stored asynchronously, so the count is awaited before the next push.
        assertTrue(AppHost.settle { Petram.storage.loadMessages(app).size == 1 })
        push("msg-6", "New benefits", """{"id":"l-6","name":"Benefits","link_type":"Page","title":"Benefits","page_id":"page-benefits","show_detail":false}""")
        assertTrue(AppHost.settle { Petram.storage.loadMessages(app).size == 2 })

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getString(Notification.EXTRA_TITLE) == "New benefits" }
        // The notification's pending intent is unwrapped to the intent it holds, which launches
        // the splash the way a tap would.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val inbox = AppHost.follow(splash)
        // The link's page_id names the benefits page, so the second follow must land on a screen
        // whose first text is "Benefits".
        assertEquals("Benefits", AppHost.texts(AppHost.follow(inbox)).first())
        assertTrue(Petram.storage.loadMessages(app).single { it.messageID == "msg-6" }.read)
    }

    @Test
    fun theSplashRecreatedWhileLoadingStillOpensThePushedMessage() {
        push("msg-7", "Town hall")
        assertTrue(AppHost.settle { Petram.storage.loadMessages(app).size == 1 })
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

        // recreate rebuilds the splash after setup, and the pushed message must still lead to the
        // inbox afterwards.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().recreate().get()
        assertTrue(AppHost.follow(splash) is InboxActivity)
    }
}
