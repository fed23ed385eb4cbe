// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holds the row view and the Item last bound to it, whose swipe directions it reports. */
open class GroupieViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    var item: Item<*>? = null
        internal set

    val swipeDirs: Int
        get() = item?.getSwipeDirs() ?: 0
}
