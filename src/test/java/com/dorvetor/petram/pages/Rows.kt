package com.dorvetor.petram.pages

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.rowAt
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import com.xwray.groupie.GroupAdapter
import org.robolectric.Shadows.shadowOf

internal fun pageList(screen: Activity): RecyclerView = screen.findViewById(R.id.listView)

/** The page's row built by an item of the given type (n-th of them). */
internal fun rowOf(screen: Activity, type: Class<*>, nth: Int = 0): View {
    val list = pageList(screen)
    val adapter = list.adapter as GroupAdapter<*>
    // nth counts only rows of that item type, from 0; too few such rows throws
    // IndexOutOfBoundsException.
    return list.rowAt((0 until adapter.itemCount).filter { type.isInstance(adapter.getItem(it)) }[nth])
}

/** The row of a list that shows the text. */
internal fun RecyclerView.rowWith(text: String): View =
    (0 until adapter!!.itemCount).asSequence().map { rowAt(it) }.firstOrNull { text in textsIn(it) } ?: error("no row shows $text")

/** The intent the screen started last (a Custom Tab, a call...). */
internal fun started(screen: Activity): Intent {
    // peek leaves the intent queued; nextStartedActivity then takes it off, so a second call will
    // not return it.
    check(AppHost.settle { shadowOf(screen).peekNextStartedActivity() != null }) { "nothing was started" }
    return shadowOf(screen).nextStartedActivity
}
