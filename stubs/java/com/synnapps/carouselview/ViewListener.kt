// Stand-in for CarouselView (com.synnapps.carouselview), which no registry here serves:
// only the members Petram calls.
package com.synnapps.carouselview

import android.view.View

/** Builds the page shown at a position of a CarouselView. */
interface ViewListener {
    fun setViewForPosition(position: Int): View
}
