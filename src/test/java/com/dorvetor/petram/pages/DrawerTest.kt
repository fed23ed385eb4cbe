package com.dorvetor.petram.pages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.rowAt
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun drawerListsTheMenusAndOpensASubMenuPage() {
        AppHost.boot()
        val home = AppHost.launch()
        val drawer = home.findViewById<RecyclerView>(R.id.material_drawer_recycler_view)
        val names = (0 until drawer.adapter!!.itemCount).flatMap { textsIn(drawer.rowAt(it)) }
        assertEquals(listOf("Home", "Home", "Benefits", "Log In", "Settings"), names)

        drawer.rowWith("Benefits").findViewById<View>(R.id.material_drawer_arrow_container).performClick()
        drawer.rowWith("Contacts").performClick()
        val page = AppHost.follow(home)
        assertEquals(listOf("Contacts", "Benefits desk"), AppHost.texts(page))
    }
}
