/*
 * Robolectric tests of opening pages from the home screen. Each test calls AppHost.boot, then
 * AppHost.launch, then opens a page by tapping a row or calling the router. It then takes the new
 * screen from AppHost.follow(home) and checks its texts, its title or its back button.
 */
package com.dorvetor.petram.pages

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.RemotePageActivity
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageTest {
    @Test
    fun aPageLinkOpensThePageWithItsTitleAndABackButton() {
        AppHost.boot()
        val home = AppHost.launch()
        pageList(home).rowWith("Your benefits").findViewById<View>(R.id.cardView).performClick()
        val page = AppHost.follow(home)

        assertEquals(listOf("Benefits", "Health, dental and 30 days off.", "Contacts"), AppHost.texts(page).take(3))
        // The back button is found as the first ImageButton among the toolbar's direct children,
        // not by an id.
        val toolbar = page.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPageNotInTheAppIsFetchedAndShown() {
        AppHost.boot()
        val home = AppHost.launch()
        pageList(home).rowWith("Travel policy").findViewById<View>(R.id.cardView).performClick()
        val page = AppHost.follow(home)

        assertTrue(page is RemotePageActivity)
        // The text comes from a fetch, so the test waits on AppHost.settle and needs it to return
        // true, rather than reading the texts at once.
        assertTrue(AppHost.settle { "Book travel 14 days ahead." in AppHost.texts(page) })
        assertEquals("Travel policy", page.title)
    }

    @Test
    fun aPageTheServerDoesNotKnowShowsNotFound() {
        AppHost.boot()
        val home = AppHost.launch()
        // No row is tapped here; the router is called directly with a page id the server should
        // not know.
        Petram.router.page(home, "page-gone")
        val page = AppHost.follow(home)

        assertTrue(AppHost.settle { page.title == "Not Found" })
        assertTrue(AppHost.texts(page).any { it.startsWith("Failed to locate page") })
    }
}
