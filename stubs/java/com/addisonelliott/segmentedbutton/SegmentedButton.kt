// Stand-in for SegmentedButton (com.addisonelliott.segmentedbutton), which no registry here serves:
// only the members Petram calls.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** One segment of a SegmentedButtonGroup: a label drawn in [selectedTextColor] while it is selected. */
class SegmentedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val unselectedTextColors = textColors

    var selectedTextColor: Int = currentTextColor
        set(value) {
            field = value
            updateTextColor()
        }

    init {
        gravity = Gravity.CENTER
        isClickable = true
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateTextColor()
    }

    private fun updateTextColor() {
        // Called from TextView's constructor too, before this class's fields are set.
        @Suppress("SENSELESS_COMPARISON")
        if (unselectedTextColors == null) return
        if (isSelected) setTextColor(selectedTextColor) else setTextColor(unselectedTextColors)
    }
}
