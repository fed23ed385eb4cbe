/*
 * Shows a carousel component as an auto-sliding CarouselView in a Groupie list row.
 * CarouselViewListener builds each page, and a tap on a page runs that item's action.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.CarouselItemComponent
import com.dorvetor.petram.networking.PicassoImageLoader
import com.m2mobi.markymark.MarkyMark
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkcontentful.ContentfulFlavor
import com.synnapps.carouselview.CarouselView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class CarouselItem(
    private val component: CarouselComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null) : ComponentItem(component, context) {

    private val markyMark: MarkyMark<View> = MarkyMarkAndroid.getMarkyMark(context!!, ContentfulFlavor(), PicassoImageLoader(context!!))

    override fun getLayout(): Int {
        return R.layout.component_carousel
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val carouselView = viewHolder.itemView.findViewById<CarouselView>(R.id.carouselView)
        // The same list sets the page count and resolves the tapped index. CarouselViewListener
        // calls safeItems separately for each page, so both lists must agree.
        val items = component.safeItems()

        carouselView.pageCount = items.size
        carouselView.setSlideInterval(8000)
        carouselView.setViewListener( CarouselViewListener(component, context!!) )
        // The page indicator takes the theme's secondary color.
        carouselView.setFillColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        // it is the tapped page index. For example, a tap on page 2 runs items[2], then stops the
        // auto-slide by pausing it and setting the interval to 0.
        carouselView.setImageClickListener{
            val clickedItem = items[it]
            perform(clickedItem, viewHolder.itemView)
            carouselView.pauseCarousel()
            carouselView.reSetSlideInterval(0)
        }
    }

    /**
     * The item's own id is reported, not the carousel's. If the item has no link, the tap is only
     * reported.
     */
    private fun perform(item: CarouselItemComponent, view: View) {
        // Tell assignments that this component was actioned
        Petram.assignments.componentActioned(activity!!, item.id)

        // Perform action
        item.link?.perform(context!!, activity!!, view, attribution, item)
    }
}
