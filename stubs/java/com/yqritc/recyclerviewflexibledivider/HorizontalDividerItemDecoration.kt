// Stand-in for FlexibleDivider (com.yqritc.recyclerviewflexibledivider), which no registry here serves:
// only the members Petram calls.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws a thin horizontal line below every row of a vertical list except the last. */
class HorizontalDividerItemDecoration private constructor(private val size: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.argb(0x1F, 0, 0, 0) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, if (position == RecyclerView.NO_POSITION || position >= last) 0 else size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= last) continue
            val top = child.bottom + child.translationY
            c.drawRect(
                parent.paddingLeft.toFloat(), top,
                (parent.width - parent.paddingRight).toFloat(), top + size, paint
            )
        }
    }

    /** The divider is one density-independent pixel high (one pixel without a context). */
    class Builder(context: Context?) {
        private val size = maxOf(1, ((context?.resources?.displayMetrics?.density ?: 1f)).toInt())

        fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(size)
    }
}
