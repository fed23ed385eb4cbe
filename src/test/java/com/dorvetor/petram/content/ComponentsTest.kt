/*
 * Checks that content rows on the launched or signed-in home screen start the right intents when
 * tapped. These cover mail, phone, web, calendar and map intents, in-app screens for the
 * assignments shortcut and wallet card, card-detail fields, and chart setup. Each test finds a row
 * by its text, clicks a view inside it and reads the result with ContentHost.started. That call
 * removes the intent from the application's started queue, so consecutive calls see consecutive
 * intents. Mail goes through a chooser, which chosen() unwraps.
 */
package com.dorvetor.petram.content

import android.Manifest
import android.content.Intent
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.widget.ViewFlipper
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.AssignmentsActivity
import com.dorvetor.petram.activities.CardDetailActivity
import com.dorvetor.petram.activities.InboxActivity
import com.dorvetor.petram.content.ContentHost.started
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import com.highsoft.highcharts.core.HIChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * Fails if the last started intent is not a chooser, then returns the intent wrapped in its
     * EXTRA_INTENT.
     */
    private fun chosen(): Intent = started()!!.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
        .getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun emailRowOpensAMailToTheRecipientWithTheSubject() {
        AppHost.boot()
        val home = AppHost.launch()
        row(home, "Email HR").findViewById<View>(R.id.cardView).performClick()

        val mail = chosen()
        assertEquals("mailto", mail.data!!.scheme)
        // For a mailto URI the scheme-specific part is the recipient address.
        assertEquals("hr@example.com", mail.data!!.schemeSpecificPart)
        assertEquals("Question", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun contactButtonsCallMailAndOpenTheWebsite() {
        AppHost.boot()
        val home = AppHost.launch()
        // CALL_PHONE is granted before any click, so the phone button is expected to place
        // ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val contact = row(home, "Jane Doe, HR")
        assertTrue(textsIn(contact).contains("Mon-Fri 9-17"))

        contact.findViewById<View>(R.id.phoneButton).performClick()
        val call = started()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("+15555550102", call.data!!.schemeSpecificPart)
        contact.findViewById<View>(R.id.emailButton).performClick()
        // Each click starts one intent, and each started() call pops the newest, so the three
        // checks read the phone, mail and link intents in turn.
        assertEquals("jane@example.com", chosen().data!!.schemeSpecificPart)
        contact.findViewById<View>(R.id.linkButton).performClick()
        assertEquals("https://example.com/hr", started()!!.data.toString())
    }

    @Test
    fun calendarEventShowsItsDatesAndOffersToAddIt() {
        AppHost.boot()
        val home = AppHost.launch()
        val event = row(home, "Town hall")
        // Only the year is checked in the shown dates, which keeps the check independent of how
        // the date is formatted.
        assertTrue(textsIn(event).any { it.contains("2030") })
        event.findViewById<View>(R.id.cardView).performClick()

        val insert = started()!!
        assertEquals(Intent.ACTION_EDIT, insert.action)
        assertEquals("vnd.android.cursor.item/event", insert.type)
        // Begin and end go in as epoch milliseconds; 17:00 to 18:00 UTC is 3,600,000 ms apart.
        assertEquals(Instant.parse("2030-01-15T17:00:00Z").toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(Instant.parse("2030-01-15T18:00:00Z").toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Town hall", insert.getStringExtra(CalendarContract.Events.TITLE))
    }

    @Test
    fun inboxShortcutShowsTheActiveAssignmentsAndOpensInboxAndAssignments() {
        AppHost.boot()
        val home = signIn()
        val shortcut = row(home, "Assignments")
        // The badge counts the signed-in user's active assignments, which is one in the test data.
        assertEquals("1", shortcut.findViewById<android.widget.TextView>(R.id.tvAssignmentsBadge).text.toString())

        // The same row has two tap areas leading to different screens, and follow builds each
        // started activity in turn.
        shortcut.findViewById<View>(R.id.left_area).performClick()
        assertTrue(AppHost.follow(home) is InboxActivity)
        shortcut.findViewById<View>(R.id.right_area).performClick()
        assertTrue(AppHost.follow(home) is AssignmentsActivity)
    }

    @Test
    fun walletCardFlipsOnASwipeAndOpensItsDetailOnATap() {
        AppHost.boot()
        val home = AppHost.launch()
        // The predicate picks the row holding a front web view, since the card shows no text of
        // its own to match.
        val card = row(home, "the card") { it.findViewById<View>(R.id.frontWebview) != null }
        // All events share one down time; the first pair becomes ACTION_DOWN, the last ACTION_UP
        // and any between ACTION_MOVE, at x with y fixed at 20 and the given millisecond offset.
        fun touch(view: View, vararg moves: Pair<Float, Long>) {
            val down = SystemClock.uptimeMillis()
            moves.forEachIndexed { i, (x, at) ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == moves.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, 20f, 0))
            }
        }
        // A leftward drag of 290 px over 160 ms counts as a swipe. It shows child 1 (the back) and
        // starts nothing.
        touch(card.findViewById(R.id.frontWebview), 300f to 0L, 160f to 80L, 10f to 160L)
        assertEquals(1, card.findViewById<ViewFlipper>(R.id.view_flipper).displayedChild)
        assertEquals(null, started())

        // A down and up at the same x, 50 ms apart, counts as a tap, and on the back it opens the
        // card detail.
        touch(card.findViewById(R.id.backWebview), 20f to 0L, 20f to 50L)

        val detail = AppHost.follow(home)
        assertTrue(detail is CardDetailActivity)
        assertEquals("Employee ID", detail.title.toString())
    }

    @Test
    fun cardDetailListsTheSectionFieldsAndDialsAPhoneField() {
        AppHost.boot()
        val home = AppHost.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The detail is opened through the router with the card cardFor returns; the !! fails the
        // test if that card is missing.
        Petram.router.cardDetail(home, Petram.application!!.cardFor("c-id", "tpl-id")!!)
        val detail = AppHost.follow(home)

        val section = row(detail, "Details")
        assertTrue(textsIn(section).containsAll(listOf("Badge", "E-1000", "Security", "+15555550100")))
        val fields = section.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)
        // Given a nested list, row searches the section's field list, and the predicate picks the
        // field showing "Security".
        row(detail, "Security", fields) { textsIn(it).contains("Security") }.performClick()
        val call = started()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("+15555550100", call.data!!.schemeSpecificPart)
    }

    @Test
    fun analyticsChartGetsItsOptionsAndHeight() {
        AppHost.boot()
        val home = AppHost.launch()
        val chart = row(home, "the chart") { it.findViewById<View>(R.id.hc) != null }.findViewById<HIChartView>(R.id.hc)

        assertEquals(mapOf("text" to "Visits"), chart.options!!["title"])
        val density = home.resources.displayMetrics.density
        // 240 dp in pixels: at density 2.0 the expected height is 480.
        assertEquals((240 * density).toInt(), chart.layoutParams.height)
    }

    @Test
    fun mapCardShowsTheAddressAndOpensDirections() {
        AppHost.boot()
        val home = AppHost.launch()
        val map = row(home, "Head office")
        assertTrue(textsIn(map).contains("1 Main St, Springfield"))
        map.findViewById<View>(R.id.cardView).performClick()

        val directions = started()!!
        assertEquals(Intent.ACTION_VIEW, directions.action)
        assertEquals("com.google.android.apps.maps", directions.`package`)
        // The package is pinned to the maps app. The destination is the coordinates at six
        // decimals with the place name in parentheses.
        assertEquals("http://maps.google.com/maps?daddr=40.712800,-74.006000 (Head office)", directions.data.toString())
    }
}
