// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

/** A group whose rows are those of its children, in the order they were added. */
open class Section : NestedGroup() {
    private val children = ArrayList<Group>()

    override val itemCount: Int
        get() = children.rowCount()

    override fun getItem(position: Int): Item<*> = children.itemAt(position)

    fun add(group: Group) {
        val start = itemCount
        children.add(group)
        group.setGroupDataObserver(this)
        notifyItemRangeInserted(start, group.itemCount)
    }

    override fun positionOf(child: Group): Int = children.startOf(child)
}
