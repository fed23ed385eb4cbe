// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** ItemTouchHelper callback that lets each Item say which ways it may be swiped. */
abstract class TouchCallback : ItemTouchHelper.SimpleCallback(0, 0) {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        (viewHolder as? GroupieViewHolder)?.swipeDirs ?: 0
}
