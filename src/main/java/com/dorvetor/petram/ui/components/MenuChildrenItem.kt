/*
 * Shows a component's child menus as either a two-column grid or a vertical list with dividers,
 * choosing by component.menuLayout on each bind. Each child becomes its own Groupie item inside a
 * freshly built adapter. Every child receives the same attribution instance. Only the chosen
 * container is made visible, and the other is set to GONE.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.MenuChildrenLayout
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * context and activity are handed on to every child item. The grid path force-unwraps context, so
 * it must be non-null there.
 */
class MenuChildrenItem (
    private val component: MenuChildrenComponent, private var page: Page, private var context: Context?, private var activity: FragmentActivity?,
    val attribution: Attribution? = null): ComponentItem(component, context) {


    override fun getLayout(): Int = R.layout.component_menu_children

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        // Any layout value other than Grid takes the list path.
        if(component.menuLayout == MenuChildrenLayout.Grid){
            setupGrid(viewHolder)
        } else {
            setupList(viewHolder)
        }
    }

    private fun setupList(viewHolder: GroupieViewHolder) {
        // Visibility is set both ways on every bind, because a recycled holder may previously have
        // shown the other layout.
        viewHolder.itemView.findViewById<RecyclerView>(R.id.gridView).visibility = View.GONE
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).visibility = View.VISIBLE

        // A new adapter is built per bind, so the rows match the current component.children. An
        // empty list yields an empty adapter.
        val adapter = GroupAdapter<GroupieViewHolder>()
        for (menu in component.children) {
            adapter.add(MenuChildrenListItem(component, menu, context, activity, attribution))
        }

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        viewHolder.itemView.findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        viewHolder.itemView.findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // RecyclerView keeps item decorations across rebinds, so adding one only when none exist
        // prevents divider lines from stacking.
        if (viewHolder.itemView.findViewById<RecyclerView>(R.id.listView).itemDecorationCount == 0) {
            viewHolder.itemView.findViewById<RecyclerView>(R.id.listView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context).build()
            )
        }
    }

    private fun setupGrid(viewHolder: GroupieViewHolder) {
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).visibility = View.GONE
        viewHolder.itemView.findViewById<RecyclerView>(R.id.gridView).visibility = View.VISIBLE

        // With two spans, five children fill three rows, and the last row holds a single cell.
        val layoutManager = GridLayoutManager(context!!, 2)
        val adapter = GroupAdapter<GroupieViewHolder>()

        for (menu in component.children) {
            adapter.add(MenuChildrenGridItem(component, menu, context, activity, attribution))
        }

        viewHolder.itemView.findViewById<RecyclerView>(R.id.gridView).layoutManager = layoutManager
        viewHolder.itemView.findViewById<RecyclerView>(R.id.gridView).adapter = adapter
    }

}
