/*
 * Lets the navigation drawer library load its images through Glide. set loads a URI into an
 * ImageView with a placeholder, and cancel clears any pending load for a view. placeholder
 * supplies a 24dp file icon tinted with the theme's glyph color.
 */
package com.dorvetor.petram.activities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvetor.petram.Petram
import com.dorvetor.petram.util.GlideApp
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader

class GlideDrawerImageLoader internal constructor() : AbstractDrawerImageLoader() {
    override fun set(imageView: ImageView, uri: Uri, placeholder: Drawable, tag: String) {
        GlideApp.with(imageView.context).load(uri).placeholder(placeholder).into(imageView)
    }

    override fun cancel(imageView: ImageView?) {
        // The view is force-unwrapped, so a null argument throws before Glide is reached.
        Glide.with(imageView!!.context).clear(imageView)
    }

    override fun placeholder(ctx: Context, tag: String): Drawable {
        return IconicsDrawable(ctx).icon(FontAwesome.Icon.faw_file).color(Color.parseColor(Petram.config!!.theme.glyphColor())).sizeDp(24)
    }
}
