/*
 * Exercises push messaging: token registration with the test server around login and logout,
 * notifications raised by MessagingService, and the inbox built from stored messages. push()
 * builds a remote message carrying id, title, body and an optional link in its data map, and hands
 * it to a freshly created service. stored() reads what Petram.storage kept, and tests wait on its
 * size with settle before going on. Petram.messaging survives between tests, so boot() and the
 * @After step both empty it.
 */
package com.dorvetor.petram.content

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.MessagingService
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.content.ContentHost.has
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each call builds and creates a new service instance, as the platform would for each
     * delivery.
     */
    private fun service() = Robolectric.buildService(MessagingService::class.java).create().get()
    private fun stored() = Petram.storage.loadMessages(app)

    /**
     * A null link is dropped by listOfNotNull. Tests match on the data's message_id, not the
     * builder's prefixed transport id.
     */
    private fun push(id: String, title: String, body: String, link: String? = null) = service().onMessageReceived(
        RemoteMessage.Builder("petram@fcm.googleapis.com").setMessageId("fcm-$id")
            .setData(listOfNotNull("message_id" to id, "title" to title, "body" to body, link?.let { "link" to it }).toMap()).build()
    )

    // Petram.messaging outlives the application between tests: empty it the way the inbox's trash button does.
    private fun boot() = AppHost.boot().also { clearInbox() }

    @After
    fun clearInbox() = Petram.messaging.clearMessages(app)

    @Test
    fun aNewTokenIsRegisteredAtLoginAndDisabledAtLogout() {
        val server = boot()
        // The token arrives before anyone signs in, and signIn is what registers it for the user.
        service().onNewToken("fcm-token-ada")
        val home = signIn()
        val registered = server.pushTokens.single { it.token == "fcm-token-ada" }
        assertEquals(listOf("u-ada", "android", "petram-host", app.packageName, true),
            listOf(registered.userId, registered.tokenType, registered.deviceId, registered.bundleId, registered.enabled))

        Petram.logout(home)
        // Logout keeps the token on the server but flips enabled to false, so single still finds
        // it.
        assertTrue(AppHost.settle { !server.pushTokens.single { it.token == "fcm-token-ada" }.enabled })
    }

    @Test
    fun aPushMessageIsNotifiedAndKeptForTheInbox() {
        boot()
        val home = AppHost.launch()
        push("msg-1", "Town hall today", "Starts at 5 pm.")
        // The second push is sent only after the first is stored, because saving handles one push
        // at a time.
        assertTrue(AppHost.settle { stored().size == 1 })
        push("msg-2", "Canteen closed", "Back on Monday.")

        // Notifications are keyed by title so each message's notification can be checked on its
        // own.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals("messaging", shown["Town hall today"]!!.channelId)
        // a tap on each notification opens its own message
        assertEquals("msg-1", shadowOf(shown["Town hall today"]!!.contentIntent).savedIntent.getStringExtra("message_id"))
        assertEquals("msg-2", shadowOf(shown["Canteen closed"]!!.contentIntent).savedIntent.getStringExtra("message_id"))
        assertTrue(AppHost.settle { stored().any { it.messageID == "msg-1" } })
        Petram.router.inbox(home)
        assertTrue(textsIn(row(AppHost.follow(home), "Town hall today")).contains("Starts at 5 pm."))
    }

    @Test
    fun inboxOpensAMessageLinkDeletesBySwipeAndClearsAll() {
        boot()
        val home = AppHost.launch()
        push("msg-plain", "Plain note", "No link.")
        assertTrue(AppHost.settle { stored().size == 1 }) // the app saves one push at a time (Messaging.add)
        push("msg-link", "New benefits", "Have a look.",
            """{"id":"l-msg","name":"Benefits","type":"Link","link_type":"Page","title":"Benefits","page_id":"page-benefits","show_detail":false}""")
        assertTrue(AppHost.settle { stored().size == 2 })
        Petram.router.inbox(home)
        val inbox = AppHost.follow(home)
        // The newer message is listed above the older one.
        assertTrue(AppHost.texts(inbox).indexOf("New benefits") < AppHost.texts(inbox).indexOf("Plain note"))

        row(inbox, "New benefits").findViewById<View>(R.id.cardView).performClick()
        assertEquals("Benefits", AppHost.texts(AppHost.follow(inbox)).first())
        // Opening a message marks it read in storage.
        assertTrue(stored().single { it.messageID == "msg-link" }.read)

        swipeLeft(inbox.findViewById(R.id.listView), row(inbox, "Plain note"))
        assertFalse(has(inbox, "Plain note"))
        // The swipe removes the message from storage as well as from the list.
        assertEquals(listOf("msg-link"), stored().map { it.messageID })
        inbox.findViewById<View>(R.id.trashButton).performClick()
        assertTrue(stored().isEmpty())
    }

    /**
     * Touches go to the RecyclerView at the row's vertical middle. They start 5 px inside the
     * right edge, then make ten moves of a tenth of the width each, 20 ms apart, and end at x -5
     * at 220 ms. For a width of 1000, that is down at 995, moves to 895 down to -5, and up at -5.
     */
    private fun swipeLeft(list: RecyclerView, row: View) {
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) = list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, row.width - 5f, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, row.width - 5f - step * row.width / 10f, step * 20L)
        touch(MotionEvent.ACTION_UP, -5f, 220)
        // Idling two seconds lets the swipe-out animation and removal run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
