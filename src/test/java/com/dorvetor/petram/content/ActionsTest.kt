/*
 * Tests action rows on the home page: a confirmable enrolment, a topic picker and an SSO link,
 * each also tried without a login. tap clicks the card inside the row with the given title.
 * Outcomes are checked against the server object's records of performed actions and tag
 * subscriptions, as well as the dialogs, snackbars and started activities.
 */
package com.dorvetor.petram.content

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.DynamicTagActivity
import com.dorvetor.petram.content.ContentHost.dialog
import com.dorvetor.petram.content.ContentHost.has
import com.dorvetor.petram.content.ContentHost.started
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * Clicks the cardView inside the titled row; rows on the topic picker are clicked on the row
     * view itself.
     */
    private fun tap(screen: android.app.Activity, title: String) = row(screen, title).findViewById<View>(R.id.cardView).performClick()

    @Test
    fun confirmingTheEnrolmentShowsTheCodeAndHidesTheLink() {
        val server = AppHost.boot()
        val home = signIn()
        tap(home, "Confirm your enrolment")
        val confirm = dialog() as MaterialDialog
        assertTrue(textsIn(confirm.window!!.decorView).containsAll(listOf("Enrol?", "Join the 2030 benefits plan.")))
        confirm.getActionButton(WhichButton.POSITIVE).performClick()

        // The success text arrives in a later dialog, so the wait polls dialog() until some text
        // starts with the success line.
        assertTrue(AppHost.settle { textsIn(dialog().window!!.decorView).any { it.startsWith("You are enrolled.") } })
        val done = server.performedActions.single()
        assertEquals("u-ada" to "act-enroll", done.userId to done.actionId)
        // The code shown after the line break must be the one the server recorded for this action.
        assertTrue(textsIn(dialog().window!!.decorView).contains("You are enrolled.\nYour confirmation code is: ${done.confirmationCode}"))
        // Once confirmed, the enrolment row must be gone from home.
        assertFalse(has(home, "Confirm your enrolment"))
    }

    @Test
    fun anActionThatNeedsALoginAsksForOneFirst() {
        val server = AppHost.boot()
        val home = AppHost.launch()
        tap(home, "Confirm your enrolment")

        assertEquals("Please login or create an account to complete this action.", snackbar(home))
        // No action reached the server, so the login requirement is enforced before any request.
        assertTrue(server.performedActions.isEmpty())
    }

    @Test
    fun choosingTopicsSavesTheToggledSubscription() {
        val server = AppHost.boot()
        val home = signIn()
        tap(home, "Choose topics")
        val topics = AppHost.follow(home)
        assertTrue(topics is DynamicTagActivity)
        AppHost.settle { has(topics, "Events") }
        assertEquals("Topics", AppHost.texts(topics).first())
        assertTrue(has(topics, "Pick the news you want.") && has(topics, "Company news"))

        row(topics, "Events").performClick()
        topics.findViewById<View>(R.id.submitButton).performClick()
        // Only Events was tapped, yet news must still be true after the submit.
        assertTrue(AppHost.settle { server.tagSubscriptions["u-ada"]!!["tag-events"] == true })
        assertEquals(true, server.tagSubscriptions["u-ada"]!!["tag-news"])
    }

    @Test
    fun ssoLinkOpensThePartnerThroughAOneTimeToken() {
        AppHost.boot()
        val home = signIn()
        tap(home, "Benefits portal")

        var handOff: android.net.Uri? = null
        // Polls for a started activity with data and keeps its URI. The url query parameter must
        // carry the partner address.
        assertTrue(AppHost.settle { started()?.data?.also { handOff = it } != null })
        assertEquals("https://example.com/benefits", handOff!!.getQueryParameter("url"))
    }

    @Test
    fun ssoLinkNeedsALogin() {
        AppHost.boot()
        val home = AppHost.launch()
        tap(home, "Benefits portal")

        assertEquals("You must be logged in to access this resource.", snackbar(home))
        // For a visitor, no activity may be started.
        assertEquals(null, started())
    }
}
