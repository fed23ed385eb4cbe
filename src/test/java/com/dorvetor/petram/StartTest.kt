/*
 * After AppHost.boot, launching the app must land on a PageActivity home page that opens with the
 * welcome block and offers both sign-up and log-in.
 */
package com.dorvetor.petram

import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startReachesTheHomePageOfTheStandIn() {
        AppHost.boot()
        val screen = AppHost.launch()
        val texts = AppHost.texts(screen)

        assertTrue(screen is PageActivity)
        // The welcome heading and body arrive as one text, split by a blank line.
        assertEquals("Welcome\n\nNews and tools for every employee.", texts.first())
        assertTrue(texts.containsAll(listOf("Sign up", "Log in")))
    }
}
