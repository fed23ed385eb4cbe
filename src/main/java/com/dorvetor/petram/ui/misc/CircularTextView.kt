/*
 * Paints a text view over a filled circle with a ring around it, sized to the larger side of the
 * view; both colors default to 0, fully transparent, until set from color strings.
 */
package com.dorvetor.petram.ui.misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CircularTextView : AppCompatTextView {
    private var strokeWidth: Float = 0.toFloat()
    internal var solidColor: Int = 0
    internal var strokeColor: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun draw(canvas: Canvas) {

        val solidPaint = Paint()
        solidPaint.color = solidColor
        solidPaint.flags = Paint.ANTI_ALIAS_FLAG

        val strokePaint = Paint()
        strokePaint.color = strokeColor
        strokePaint.flags = Paint.ANTI_ALIAS_FLAG

        val h = this.height
        val w = this.width

        // Integer halving drops odd remainders: height 40 and width 30 give radius 20, as does
        // height 41.
        val diameter = if (h > w) h else w
        val radius = diameter / 2

        this.height = diameter
        this.width = diameter

        canvas.drawCircle((radius).toFloat(), (radius).toFloat(), radius.toFloat(), strokePaint)
        // Shrinking the fill by strokeWidth leaves the outer circle visible only as a ring: radius
        // 20 with strokeWidth 6 gives a fill radius of 14.
        canvas.drawCircle((radius).toFloat(), (radius).toFloat(), radius - strokeWidth, solidPaint)
        super.draw(canvas)
    }

    /**
     * Converts dp to pixels with the screen density, so 2 dp at density 3 stores 6.
     */
    fun setStrokeWidth(dp: Int) {
        val d = context.resources.displayMetrics.density
        strokeWidth = dp * d
    }

    fun setStrokeColor(color: String) {
        strokeColor = Color.parseColor(color)
    }

    fun setSolidColor(color: String) {
        solidColor = Color.parseColor(color)
    }
}
