/*
 * Checks the navigation drawer of the launched home screen: the entries it lists, expanding a
 * sub-menu to open one of its pages, and that back closes an open drawer without leaving the
 * activity.
 */
package com.dorvetor.petram.pages

import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.rowAt
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun drawerListsTheMenusAndOpensASubMenuPage() {
        AppHost.boot()
        val home = AppHost.launch()
        val drawer = home.findViewById<RecyclerView>(R.id.material_drawer_recycler_view)
        // Every adapter position is read through rowAt, so off-screen entries are counted too.
        val names = (0 until drawer.adapter!!.itemCount).flatMap { textsIn(drawer.rowAt(it)) }
        assertEquals(listOf("Home", "Home", "Benefits", "Log In", "Settings"), names)

        // Expanding Benefits adds its child entries, including Contacts, to the list.
        drawer.rowWith("Benefits").findViewById<View>(R.id.material_drawer_arrow_container).performClick()
        drawer.rowWith("Contacts").performClick()
        val page = AppHost.follow(home)
        assertEquals(listOf("Contacts", "Benefits desk"), AppHost.texts(page))
    }

    @Test
    fun backClosesTheOpenDrawerAndStaysOnThePage() {
        AppHost.boot()
        val home = AppHost.launch()
        val layout = home.findViewById<DrawerLayout>(R.id.material_drawer_layout)
        // Opening without animation makes the drawer open at once.
        layout.openDrawer(GravityCompat.START, false)

        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the drawer slides shut, frame by frame
        // computeScroll lets the drawer apply any slide movement still pending, and the next idle
        // lets it report the closed state.
        layout.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(layout.isDrawerOpen(GravityCompat.START))
        assertFalse(home.isFinishing)
    }
}
