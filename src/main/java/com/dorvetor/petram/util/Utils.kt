package com.dorvetor.petram.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.core.graphics.ColorUtils

fun convertDpToPixel(dp: Float, context: Context): Float {
    return dp * (context.getResources().getDisplayMetrics().densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

// True when light text reads better than dark text on the colour
fun isColorDark(color: Int): Boolean {
    return ColorUtils.calculateLuminance(color) < 0.5
}
