package com.dorvetor.petram.decoration

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.TouchCallback

/**
 * Swipe callback that paints [backgroundColor] over the strip a row uncovers while it is swiped away.
 * Which rows may be swiped, and in which direction, comes from each Item's getSwipeDirs().
 */
abstract class SwipeTouchCallback(@ColorInt backgroundColor: Int) : TouchCallback() {
    private val paint = Paint().apply { color = backgroundColor }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val child = viewHolder.itemView
            val top = child.top.toFloat()
            val bottom = child.bottom.toFloat()
            if (dX > 0) {
                c.drawRect(child.left.toFloat(), top, child.left + dX, bottom, paint)
            } else {
                c.drawRect(child.right + dX, top, child.right.toFloat(), bottom, paint)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
