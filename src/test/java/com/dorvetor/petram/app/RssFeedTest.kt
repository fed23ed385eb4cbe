/*
 * Opens an RSS feed from a home row and checks the article list, then checks that an article's
 * dialog opens its web link. It also checks that a feed URL the server cannot serve ends in an
 * error snackbar on the feed screen.
 */
package com.dorvetor.petram.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.row
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RssFeedTest {
    @Test
    fun aFeedLinkListsTheArticlesAndOpensOne() {
        AppHost.boot()
        val home = AppHost.launch()
        row(home, "Company news").findViewById<View>(R.id.cardView).performClick()
        val feed = AppHost.follow(home)
        assertTrue(AppHost.settle { AppHost.texts(feed).containsAll(listOf("Company news", "New office opens", "Benefits update")) })

        row(feed, "New office opens").findViewById<View>(R.id.cardView).performClick()
        val article = ShadowDialog.getLatestDialog() as AlertDialog
        // The article dialog shows its title and a Website button. The positive button is expected
        // to start a view of the article's URL.
        assertTrue(textsIn(article.window!!.decorView).containsAll(listOf("New office opens", "Website")))
        article.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.settle { shadowOf(feed).peekNextStartedActivity()?.dataString == "https://example.com/news/1" })
    }

    @Test
    fun aFeedThatFailsToLoadSaysSo() {
        val server = AppHost.boot()
        val home = AppHost.launch()
        // Calls the router directly with a path the server does not serve. The snackbar is read
        // from the screen the router opened, not from home.
        Petram.router.rss(home, "${server.baseUrl}/missing.xml")

        assertEquals("Failed to fetch RSS feed", snackbar(AppHost.follow(home)))
    }
}
