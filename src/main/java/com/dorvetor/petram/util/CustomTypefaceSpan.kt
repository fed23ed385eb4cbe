package com.dorvetor.petram.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

// A TypefaceSpan that applies the given Typeface instead of a font family name.
class CustomTypefaceSpan(family: String, private val newTypeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // Fake the styles the typeface lacks
        val fake = oldStyle and newTypeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = newTypeface
    }
}
