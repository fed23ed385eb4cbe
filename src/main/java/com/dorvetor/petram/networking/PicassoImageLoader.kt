/*
 * Implements the ImageLoader interface with Picasso, so each image URL is fetched and shown in the
 * given ImageView.
 */
package com.dorvetor.petram.networking

import android.content.Context
import android.widget.ImageView
import com.m2mobi.markymarkandroid.ImageLoader
import com.squareup.picasso.Picasso

class PicassoImageLoader(private val context: Context): ImageLoader {
    /**
     * Picasso.get() returns the shared instance; the load runs asynchronously, and into() cancels
     * any earlier request for the same view.
     */
    override fun loadImage(targetImageView: ImageView, url: String) {
        Picasso.get()
            .load(url)
            .into(targetImageView)
    }
}
