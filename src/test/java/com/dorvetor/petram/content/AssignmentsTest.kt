/*
 * Drives the assignment screens against the test server that AppHost.boot returns. It covers the
 * list with its active and completed tabs, the detail screen, and what each kind of task does when
 * its card is tapped. Most tests reach the detail through detail(), which signs in, opens the
 * list, taps the assignment and builds whatever activity that tap started. Task completion is read
 * from the server's assignment states, and failures from snackbar text. Petram.assignments is
 * process-wide, so the @After step empties it after every test.
 */
package com.dorvetor.petram.content

import android.app.Activity
import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.AssignmentDetailActivity
import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.content.ContentHost.has
import com.dorvetor.petram.content.ContentHost.started
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AssignmentsTest {
    /**
     * Clicks go to the assignmentCard view inside the row, not to the row itself, because that
     * inner card holds the click handler these tests rely on.
     */
    private fun card(screen: Activity, title: String) = row(screen, title).findViewById<View>(R.id.assignmentCard)

    /** Logged in as ada, on the detail screen of her assignment "My first week". */
    private fun detail(): ActivityController<Activity> {
        // AppHost.boot must already have run, since detail() does not start the host itself.
        val home = signIn()
        Petram.router.assignments(home)
        val list = AppHost.follow(home)
        card(list, "My first week").performClick()
        // The card tap only starts an intent, so ContentHost.open waits until one is started,
        // builds that activity and returns its controller, which later tests use to pause and
        // resume the detail.
        return ContentHost.open().also { assertTrue(it.get() is AssignmentDetailActivity) }
    }

    // Petram.assignments outlives the application between tests: drop a task left started, as coming back to the detail does.
    @After
    fun clearActiveTask() = Petram.assignments.clear()

    @Test
    fun assignmentsListShowsActiveOnesAndMovesThemByTab() {
        AppHost.boot()
        val home = signIn()
        Petram.router.assignments(home)
        val list = AppHost.follow(home)
        assertTrue(textsIn(row(list, "My first week")).containsAll(listOf("Finish these tasks.", "3 tasks remaining")))

        // Switching tabs filters at once, so the row's absence is asserted without waiting.
        list.findViewById<View>(R.id.toggle_button_completed).performClick()
        assertFalse(has(list, "My first week"))
        list.findViewById<View>(R.id.toggle_button_active).performClick()
        list.findViewById<View>(R.id.refresh_button).performClick()
        // Only the reload after refresh is waited for with settle, until the row shows again.
        assertTrue(AppHost.settle { has(list, "My first week") })
    }

    @Test
    fun startingAPageTaskOpensItsPage() {
        AppHost.boot()
        val screen = detail().get()
        assertEquals("My first week", screen.title.toString())
        // A task row shows its position in the assignment ("1") next to its description.
        assertTrue(textsIn(row(screen, "Read benefits")).containsAll(listOf("1", "Open the benefits page.")))

        card(screen, "Read benefits").performClick()
        val page = AppHost.follow(screen)
        assertTrue(page is PageActivity)
        assertEquals("Benefits", AppHost.texts(page).first())
    }

    @Test
    fun tappingTheHighlightedComponentCompletesTheTask() {
        val server = AppHost.boot()
        val screen = detail().get()
        card(screen, "Open benefits").performClick()
        val home = AppHost.follow(screen)
        val target = row(home, "Your benefits").findViewById<MaterialCardView>(R.id.cardView)
        // A stroke width of 6 marks the component the task points at.
        assertEquals(6, target.strokeWidth) // it pulses
        target.performClick()

        assertTrue(AppHost.settle { server.assignmentStates.single { it.userId == "u-ada" }.tasks["t-tap"] == "finished" })
        // Only t-tap is finished here, so the assignment as a whole stays in progress.
        assertEquals("in_progress", server.assignmentStates.single { it.userId == "u-ada" }.status)
        assertTrue(snackbar(home)!!.startsWith("You completed Open benefits"))
    }

    @Test
    fun aPulsingCardStopsWhenItsViewIsRecycled() {
        AppHost.boot()
        val screen = detail().get()
        card(screen, "Open benefits").performClick()
        val home = AppHost.follow(screen)
        val target = row(home, "Your benefits").findViewById<MaterialCardView>(R.id.cardView)
        val list = home.findViewById<RecyclerView>(R.id.listView)
        // Calling onViewRecycled directly makes the adapter treat the highlighted holder as
        // recycled without scrolling it away.
        list.adapter!!.onViewRecycled(list.findContainingViewHolder(target)!!)

        // The condition never holds, so each settle call only lets time pass before the colour is
        // read. A single distinct colour over eight reads means the pulse stopped changing it.
        val colors = (1..8).map { AppHost.settle(250) { false }; target.strokeColor }
        assertEquals(1, colors.distinct().size)
    }

    @Test
    fun returningFromASurveyReportsIt() {
        val server = AppHost.boot()
        val detail = detail()
        card(detail.get(), "Pulse survey").performClick()
        // started() takes the survey intent off the queue, so nothing is left to follow, and the
        // detail stays the current screen.
        assertEquals("https://example.com/survey?user_id=u-ada", started()!!.data.toString())

        // Pausing and resuming the detail is what coming back from the survey looks like, and the
        // resume is when the started survey gets reported.
        detail.pause().resume()
        assertTrue(AppHost.settle { server.assignmentStates.single { it.userId == "u-ada" }.tasks["t-survey"] == "finished" })
    }

    @Test
    fun aSurveyWhoseReportFailedIsReportedWhenDoneAgain() {
        val server = AppHost.boot()
        val detail = detail()
        card(detail.get(), "Pulse survey").performClick()
        // With the server down, the report on resume fails, and the detail asks the user to retry.
        server.stop()
        detail.pause().resume()
        assertTrue(snackbar(detail.get())!!.contains("please try again"))

        server.start(8787)
        // The survey has to be started again; resuming alone is not enough before the report is
        // sent a second time.
        card(detail.get(), "Pulse survey").performClick()
        detail.pause().resume()
        assertTrue(AppHost.settle { server.assignmentStates.single { it.userId == "u-ada" }.tasks["t-survey"] == "finished" })
    }

    @Test
    fun leavingAPageTaskTooSoonDoesNotCompleteIt() {
        val server = AppHost.boot()
        val detail = detail()
        card(detail.get(), "Read benefits").performClick()
        // Pausing right after the page is built leaves too little time on it, so the task is not
        // reported and stays not_started.
        AppHost.follow(detail.get())

        detail.pause().resume()
        assertEquals("Please spend a little more time on Read benefits to complete this task.", snackbar(detail.get()))
        assertEquals("not_started", server.assignmentStates.single { it.userId == "u-ada" }.tasks["t-read"])
    }
}
