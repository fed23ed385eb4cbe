// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

import android.view.View

/** One row: inflated from [getLayout], which is also its view type, and filled in by [bind]. */
abstract class Item<VH : GroupieViewHolder> : Group {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    /** Called when the row's view is recycled, to release what [bind] started. */
    open fun unbind(viewHolder: VH) {}

    /** ItemTouchHelper directions this row may be swiped in (read by TouchCallback). */
    open fun getSwipeDirs(): Int = 0

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH

    override val itemCount: Int
        get() = 1

    override fun getItem(position: Int): Item<*> {
        if (position != 0) throw IndexOutOfBoundsException("Position $position of a single item")
        return this
    }

    /**
     * Groupie's Item keeps this observer for notifyChanged; this stub drops it.
     */
    override fun setGroupDataObserver(observer: GroupDataObserver?) {
        // A single row never changes its row count.
    }
}
