// Stand-in for the Kotlin Android Extensions views of layout component_analytics (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.component_analytics.view

import android.view.View
import com.dorvetor.petram.R
import com.highsoft.highcharts.core.HIChartView

val View.hc: HIChartView
    get() = findViewById(R.id.hc)
