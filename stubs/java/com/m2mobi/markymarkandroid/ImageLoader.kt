// Stand-in for MarkyMark-Android (com.m2mobi.markymarkandroid), which no registry here serves: only the
// members Petram calls.
package com.m2mobi.markymarkandroid

import android.widget.ImageView

/** Loads the image at [url] into [targetImageView]; MarkyMark leaves fetching to the app. */
interface ImageLoader {
    fun loadImage(targetImageView: ImageView, url: String)
}
