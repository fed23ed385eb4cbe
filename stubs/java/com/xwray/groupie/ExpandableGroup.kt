// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

/** A header (a Group that is also an ExpandableItem) followed by children shown only while expanded. */
class ExpandableGroup(expandableItem: Group, isExpanded: Boolean = false) : NestedGroup() {
    private val header: Group = expandableItem
    private val children = ArrayList<Group>()

    var isExpanded: Boolean = isExpanded
        private set

    init {
        require(expandableItem is ExpandableItem) { "The header of an ExpandableGroup must be an ExpandableItem" }
        header.setGroupDataObserver(this)
        expandableItem.setExpandableGroup(this)
    }

    override val itemCount: Int
        get() = header.itemCount + if (isExpanded) children.rowCount() else 0

    override fun getItem(position: Int): Item<*> =
        if (position < header.itemCount) header.getItem(position)
        else children.itemAt(position - header.itemCount)

    fun add(group: Group) {
        val start = itemCount
        children.add(group)
        group.setGroupDataObserver(this)
        if (isExpanded) notifyItemRangeInserted(start, group.itemCount)
    }

    fun onToggleExpanded() {
        val childRows = children.rowCount()
        isExpanded = !isExpanded
        if (isExpanded) {
            notifyItemRangeInserted(header.itemCount, childRows)
        } else {
            notifyItemRangeRemoved(header.itemCount, childRows)
        }
    }

    override fun positionOf(child: Group): Int = when {
        child === header -> 0
        !isExpanded -> -1
        else -> children.startOf(child).let { if (it < 0) -1 else header.itemCount + it }
    }
}
