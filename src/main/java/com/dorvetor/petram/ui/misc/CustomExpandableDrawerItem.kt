/*
 * Builds a drawer item whose row click does not auto-expand, offering a separate listener for
 * clicks on its arrow. Builder-style with* calls set the arrow color, arrow listener and start and
 * end rotation angles before binding. Each bind recolors the arrow and snaps it to the angle for
 * the current expanded state. It then attaches a click handler that notifies the arrow listener
 * and animates the arrow. Row clicks go through a wrapper that reports handling only when the
 * registered drawer listener does.
 */
package com.dorvetor.petram.ui.misc

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.core.view.ViewCompat
import com.dorvetor.petram.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont

open class CustomExpandableDrawerItem : CustomUrlBasePrimaryDrawerItem<CustomExpandableDrawerItem, CustomExpandableDrawerItem.ViewHolder>(){

    // region Attributes
    protected var arrowColor: ColorHolder? = null
    /**
     * Rotation in degrees for the collapsed state, paired with the expanded one below; the
     * defaults of 0 and 180 flip the arrow upside down.
     */
    protected var arrowRotationAngleStart: Int = 0
    protected var arrowRotationAngleEnd: Int = 180

    private var mOnArrowClickListener: ArrowOnClickListener? = null
    /**
     * Wraps the registered row listener: with no listener, or one returning false, the click is
     * reported as unhandled.
     */
    private val mOnArrowDrawerItemClickListener = Drawer.OnDrawerItemClickListener { v, position, drawerItem ->
        if (mOnDrawerItemClickListener != null) {
            if (mOnDrawerItemClickListener!!.onItemClick(v, position, drawerItem)) {
                return@OnDrawerItemClickListener true
            }
        }
        false
    }
    // endregion

    // region Getters/Setters
    fun withOnArrowClickListener(onArrowClickListener: ArrowOnClickListener): CustomExpandableDrawerItem {
        mOnArrowClickListener = onArrowClickListener
        return this
    }

    fun withArrowColor(arrowColor: Int): CustomExpandableDrawerItem {
        this.arrowColor = ColorHolder.fromColor(arrowColor)
        return this
    }

    fun withArrowColorRes(@ColorRes arrowColorRes: Int): CustomExpandableDrawerItem {
        this.arrowColor = ColorHolder.fromColorRes(arrowColorRes)
        return this
    }

    fun withArrowRotationAngleStart(angle: Int): CustomExpandableDrawerItem {
        this.arrowRotationAngleStart = angle
        return this
    }

    fun withArrowRotationAngleEnd(angle: Int): CustomExpandableDrawerItem {
        this.arrowRotationAngleEnd = angle
        return this
    }

    /**
     * Together with getLayoutRes, ties this item to the custom expandable layout, which must hold
     * the arrow and arrow container ids that ViewHolder looks up.
     */
    override fun getType(): Int {
        return R.id.material_drawer_item_expandable
    }

    override fun getLayoutRes(): Int {
        return R.layout.material_drawer_item_expandable_custom
    }
    // endregion

    // region Implementation
    override fun withOnDrawerItemClickListener(onDrawerItemClickListener: Drawer.OnDrawerItemClickListener): CustomExpandableDrawerItem {
        // Stores the listener that the wrapper consults, while getOnDrawerItemClickListener hands
        // out the wrapper instead of this listener.
        mOnDrawerItemClickListener = onDrawerItemClickListener
        return this
    }

    override fun isAutoExpanding(): Boolean {
        // Not expanded automatically on item click
        return false
    }

    override fun getOnDrawerItemClickListener(): Drawer.OnDrawerItemClickListener {
        // Bind the private version of default OnDrawerItemClickListener
        return mOnArrowDrawerItemClickListener
    }

    @CallSuper
    @SuppressLint("RtlHardcoded")
    override fun bindView(viewHolder: ViewHolder, payloads: List<Any?>) {
        super.bindView(viewHolder, payloads)

        // Needed to resolve the color holder. Without an arrowColor, the arrow takes
        // getIconColor's value.
        val ctx = viewHolder.itemView.context

        //bind the basic view parts
        bindViewHelper(viewHolder)

        // region Update arrow view
        // Set arrow color
        if (viewHolder.arrow.drawable is IconicsDrawable) {
            (viewHolder.arrow.drawable as IconicsDrawable).color(arrowColor?.color(ctx)
                    ?: getIconColor(ctx))
        }
        // A recycled holder may still be running an earlier rotation; clearing it keeps that
        // animation from overriding the snapped angle.
        viewHolder.arrow.clearAnimation()
        if (!isExpanded()) {
            viewHolder.arrow.setRotation(arrowRotationAngleStart.toFloat())
        } else {
            viewHolder.arrow.setRotation(arrowRotationAngleEnd.toFloat())
        }
        // endregion

        // region Attach the click listener to the arrow
        viewHolder.arrowContainer.setOnClickListener {
            // Deliver the click event
            mOnArrowClickListener?.onClick(this)

            // Rotate the arrow if we are able to and have a substructure
            if (isEnabled && subItems != null) {
                // isExpanded is read after the arrow listener has run, so a listener that toggles
                // expansion gets the arrow turned to the new state's angle.
                if (isExpanded()) {
                    ViewCompat.animate(viewHolder.arrow).rotation(arrowRotationAngleEnd.toFloat()).start()
                } else {
                    ViewCompat.animate(viewHolder.arrow).rotation(arrowRotationAngleStart.toFloat()).start()
                }
            }
        }
        // endregion

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, viewHolder.itemView)
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }
    // endregion

    // region Classes
    class ViewHolder(view: View) : CustomBaseViewHolder(view) {
        var arrowContainer: View
        var arrow: ImageView = view.findViewById(R.id.material_drawer_arrow)

        init {
            arrowContainer = view.findViewById(R.id.material_drawer_arrow_container)
            // The default arrow is a black IconicsDrawable, which lets bindView's type check pass
            // so it can recolor it.
            arrow.setImageDrawable(IconicsDrawable(view.context, MaterialDrawerFont.Icon.mdf_expand_more).sizeDp(16).paddingDp(2).color(Color.BLACK))
        }

    }

    /**
     * Called on every arrow click, before any rotation, whether or not the item has sub items.
     */
    interface ArrowOnClickListener {
        fun onClick(item: CustomExpandableDrawerItem)
    }
    // endregion
}
