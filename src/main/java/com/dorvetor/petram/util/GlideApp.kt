package com.dorvetor.petram.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

// Hand-written stand-in for the GlideApp class Glide's annotation processor generates.
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(activity: Activity): RequestManager = Glide.with(activity)

    fun with(view: View): RequestManager = Glide.with(view)
}
