package com.dorvetor.petram.ui.misc

import android.graphics.PorterDuff
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerUIUtils

// Drawer item whose icon is loaded from a URL through the DrawerImageLoader.
abstract class CustomUrlBasePrimaryDrawerItem<T, VH : RecyclerView.ViewHolder> : BaseDrawerItem<T, VH>() {

    private var glyphColor: Int? = null

    @Suppress("UNCHECKED_CAST")
    fun withIcon(url: String): T {
        this.icon = ImageHolder(url)
        return this as T
    }

    // Tints the icon loaded from the URL
    fun setGlyphColor(color: Int) {
        glyphColor = color
    }

    // Binds the name and the icon, as MaterialDrawer's own items do
    protected fun bindViewHelper(viewHolder: CustomBaseViewHolder) {
        val ctx = viewHolder.itemView.context

        viewHolder.itemView.id = hashCode()
        viewHolder.itemView.isSelected = isSelected
        viewHolder.itemView.isEnabled = isEnabled

        DrawerUIUtils.themeDrawerItem(ctx, viewHolder.view, getSelectedColor(ctx), isSelectedBackgroundAnimated)

        name?.applyTo(viewHolder.name)
        viewHolder.name.setTextColor(getTextColorStateList(getColor(ctx), getSelectedTextColor(ctx)))
        viewHolder.description.visibility = View.GONE
        typeface?.let { viewHolder.name.typeface = it }

        // Reset the recycled view before the new image loads
        DrawerImageLoader.getInstance().cancelImage(viewHolder.icon)
        viewHolder.icon.setImageBitmap(null)
        icon?.applyTo(viewHolder.icon, "customUrlItem")

        val color = glyphColor
        if (color != null) {
            viewHolder.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        } else {
            viewHolder.icon.clearColorFilter()
        }

        DrawerUIUtils.setDrawerVerticalPadding(viewHolder.view, level)
    }
}
