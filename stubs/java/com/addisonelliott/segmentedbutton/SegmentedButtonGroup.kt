// Stand-in for SegmentedButton (com.addisonelliott.segmentedbutton), which no registry here serves:
// only the members Petram calls.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A row of SegmentedButtons of which exactly one is selected; tapping one selects it. */
class SegmentedButtonGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnPositionChangedListener {
        fun onPositionChanged(position: Int)
    }

    private var onPositionChangedListener: OnPositionChangedListener? = null

    /** Index of the selected button among the group's SegmentedButtons. */
    var position: Int = 0
        set(value) {
            val changed = field != value
            field = value
            updateSelection()
            if (changed) onPositionChangedListener?.onPositionChanged(value)
        }

    init {
        orientation = HORIZONTAL
    }

    fun setOnPositionChangedListener(listener: OnPositionChangedListener?) {
        onPositionChangedListener = listener
    }

    private fun buttons(): List<SegmentedButton> =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<SegmentedButton>()

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is SegmentedButton) {
            child.setOnClickListener { position = buttons().indexOf(child) }
            updateSelection()
        }
    }

    private fun updateSelection() {
        buttons().forEachIndexed { index, button -> button.isSelected = index == position }
    }
}
