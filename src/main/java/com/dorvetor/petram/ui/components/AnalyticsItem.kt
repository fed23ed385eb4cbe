/*
 * Displays an analytics chart. After the base ComponentItem binding, it loads the component's JSON
 * options into the hc view. It then sizes that view's height from the component's dp height and
 * redraws it.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.util.DisplayMetrics
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_analytics.view.*

class AnalyticsItem(
    private val component: AnalyticsComponent,
    context: Context?,
    activity: FragmentActivity?,
    val attribution: Attribution? = null
): ComponentItem(component, context)  {
    private var context: Context? = context
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int {
        return R.layout.component_analytics
    }

    // Scales dp by densityDpi over the 160 dpi baseline; a height of 200 on a 480 dpi screen gives
    // 200 × 3 = 600 px.
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        return dp * (context.getResources().getDisplayMetrics().densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.hc.loadJSONOptions(component.options)
        val params = viewHolder.itemView.hc.layoutParams
        // context must be non-null here. The edited params are assigned back below, so the new
        // height is applied before redraw.
        params.height = convertDpToPixel(component.height.toFloat(), context!!).toInt()

        viewHolder.itemView.hc.layoutParams = params
        viewHolder.itemView.hc.redraw()
    }
}
