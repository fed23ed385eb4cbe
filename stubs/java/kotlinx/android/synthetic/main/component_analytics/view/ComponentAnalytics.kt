// Stand-in for kotlinx.android.synthetic.main.component_analytics (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.component_analytics.view

import android.view.View
import com.dorvetor.petram.R
import com.highsoft.highcharts.core.HIChartView

val View.hc: HIChartView
    get() = findViewById(R.id.hc)
