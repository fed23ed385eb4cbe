// Stand-in for Highcharts Android's HIChartView (com.highsoft.highcharts.core), which no registry here
// serves: only the members Petram calls. It draws no chart; it keeps the options it is given.
package com.highsoft.highcharts.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** An empty chart area that holds the chart options last loaded. */
class HIChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var options: HashMap<String, Any>? = null
        private set

    fun loadJSONOptions(options: HashMap<String, Any>) {
        this.options = options
    }

    fun redraw() {
        invalidate()
    }
}
