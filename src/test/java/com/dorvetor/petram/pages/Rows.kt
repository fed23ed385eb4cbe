package com.dorvetor.petram.pages

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.stubs.AppHost
import com.xwray.groupie.GroupAdapter
import org.robolectric.Shadows.shadowOf

/** The visible texts inside a view, top to bottom. */
internal fun textsIn(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val own = (view as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    val inner = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textsIn(g.getChildAt(it)) } }
    return listOfNotNull(own) + inner.orEmpty()
}

/** Scrolls the list to a row and returns its bound view. */
internal fun RecyclerView.rowAt(position: Int): View {
    scrollToPosition(position)
    check(AppHost.settle { findViewHolderForAdapterPosition(position) != null }) { "row $position not shown" }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

internal fun pageList(screen: Activity): RecyclerView = screen.findViewById(R.id.listView)

/** The page's row built by an item of the given type (n-th of them). */
internal fun rowOf(screen: Activity, type: Class<*>, nth: Int = 0): View {
    val list = pageList(screen)
    val adapter = list.adapter as GroupAdapter<*>
    return list.rowAt((0 until adapter.itemCount).filter { type.isInstance(adapter.getItem(it)) }[nth])
}

/** The row of a list that shows the text. */
internal fun RecyclerView.rowWith(text: String): View =
    (0 until adapter!!.itemCount).asSequence().map { rowAt(it) }.firstOrNull { text in textsIn(it) } ?: error("no row shows $text")

/** The intent the screen started last (a Custom Tab, a call...). */
internal fun started(screen: Activity): Intent {
    check(AppHost.settle { shadowOf(screen).peekNextStartedActivity() != null }) { "nothing was started" }
    return shadowOf(screen).nextStartedActivity
}
