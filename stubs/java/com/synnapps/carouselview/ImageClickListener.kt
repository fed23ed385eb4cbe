// Stand-in for CarouselView (com.synnapps.carouselview), which no registry here serves:
// only the members Petram calls.
package com.synnapps.carouselview

/** Told which page of a CarouselView was tapped. */
fun interface ImageClickListener {
    fun onClick(position: Int)
}
