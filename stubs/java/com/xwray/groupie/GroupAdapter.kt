// Stand-in for Groupie (com.xwray.groupie), which no registry here serves: only the members Petram calls.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView adapter over groups laid end to end; an item's layout id is its view type. */
open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val groups = ArrayList<Group>()
    private var lastItemForViewType: Item<*>? = null

    /**
     * Only inserted and removed ranges reach the RecyclerView here, whereas Groupie's adapter also
     * passes on changed and moved items and whole-set refreshes.
     */
    private val observer = object : GroupDataObserver {
        override fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int) {
            val start = groups.startOf(group)
            if (start >= 0) notifyItemRangeInserted(start + positionStart, itemCount)
        }

        override fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int) {
            val start = groups.startOf(group)
            if (start >= 0) notifyItemRangeRemoved(start + positionStart, itemCount)
        }
    }

    fun add(group: Group) {
        val start = itemCount
        groups.add(group)
        group.setGroupDataObserver(observer)
        notifyItemRangeInserted(start, group.itemCount)
    }

    fun remove(group: Group) {
        val start = groups.startOf(group)
        if (start < 0) return
        groups.removeAt(groups.indexOfFirst { it === group })
        group.setGroupDataObserver(null)
        notifyItemRangeRemoved(start, group.itemCount)
    }

    fun clear() {
        groups.forEach { it.setGroupDataObserver(null) }
        groups.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item<*> = groups.itemAt(position)

    override fun getItemCount(): Int = groups.rowCount()

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        lastItemForViewType = item
        return item.getLayout()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // When no item has this layout, first throws NoSuchElementException, where Groupie throws
        // IllegalStateException.
        val item = lastItemForViewType?.takeIf { it.getLayout() == viewType }
            ?: (0 until itemCount).map { getItem(it) }.first { it.getLayout() == viewType }
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return item.createViewHolder(itemView) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) as Item<GroupieViewHolder>
        holder.item = item
        item.bind(holder, position)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: VH) {
        (holder.item as Item<GroupieViewHolder>?)?.unbind(holder)
        holder.item = null
    }
}
