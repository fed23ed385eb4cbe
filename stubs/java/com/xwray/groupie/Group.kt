// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

/** A run of adapter rows: one Item, or a Section / ExpandableGroup laying out other groups end to end. */
interface Group {
    val itemCount: Int

    fun getItem(position: Int): Item<*>

    /** The parent (a group or the adapter) told when rows are inserted or removed; null detaches. */
    fun setGroupDataObserver(observer: GroupDataObserver?)
}

/** Receives row changes of a child group, with positions relative to that child. */
interface GroupDataObserver {
    fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int)

    fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int)
}

/** Shared plumbing of Section and ExpandableGroup: forwards child changes to the parent, shifted. */
abstract class NestedGroup : Group, GroupDataObserver {
    private var parentObserver: GroupDataObserver? = null

    override fun setGroupDataObserver(observer: GroupDataObserver?) {
        parentObserver = observer
    }

    /** Where [child]'s rows start inside this group, or -1 if it is not shown. */
    protected abstract fun positionOf(child: Group): Int

    protected fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (itemCount > 0) parentObserver?.onItemRangeInserted(this, positionStart, itemCount)
    }

    protected fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int) {
        if (itemCount > 0) parentObserver?.onItemRangeRemoved(this, positionStart, itemCount)
    }

    override fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int) {
        val start = positionOf(group)
        if (start >= 0) notifyItemRangeInserted(start + positionStart, itemCount)
    }

    override fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int) {
        val start = positionOf(group)
        if (start >= 0) notifyItemRangeRemoved(start + positionStart, itemCount)
    }
}

internal fun List<Group>.rowCount(): Int = sumOf { it.itemCount }

/** The item at [position] when the rows of these groups are laid end to end. */
internal fun List<Group>.itemAt(position: Int): Item<*> {
    var remaining = position
    for (group in this) {
        if (remaining < group.itemCount) return group.getItem(remaining)
        remaining -= group.itemCount
    }
    throw IndexOutOfBoundsException("Position $position, row count ${rowCount()}")
}

/** Row where [child] starts when these groups are laid end to end, or -1 if it is not among them. */
internal fun List<Group>.startOf(child: Group): Int {
    val index = indexOfFirst { it === child }
    return if (index < 0) -1 else subList(0, index).rowCount()
}
