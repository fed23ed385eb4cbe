/*
 * Builds each carousel page: an image loaded from the item's asset URL, with the title and caption
 * drawn over it. The title is bold white and the caption regular light gray, on a background that
 * is removed when the item has neither.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.CarouselItemComponent
import com.dorvetor.petram.util.CustomTypefaceSpan
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.ViewListener

class CarouselViewListener(
    private val carousel: CarouselComponent,
    val context: Context) : ViewListener {
    override fun setViewForPosition(position: Int): View {
        // A new view is inflated for every page, with no parent, and returned to the carousel.
        val customView = LayoutInflater.from(context).inflate(R.layout.carousel_item, null, false)
        val imageView = customView.findViewById<ImageView>(R.id.imageView)
        val textView = customView.findViewById<TextView>(R.id.textView)
        val backgroundView = customView.findViewById<View>(R.id.backgroundView)
        // position indexes safeItems, so it must fall inside the page count CarouselItem set.
        val item = carousel.safeItems()[position]
        val assetUrl = item.asset.assetURL().toString()
        updateText(item, textView, backgroundView)
        // Picasso loads the image without blocking. fit and centerCrop scale it to fill the image
        // view and crop what overflows.
        Picasso.get().load(assetUrl).fit().centerCrop().into(imageView)
        return customView
    }

    /**
     * Handles four cases: title and caption, title only, caption only, or neither.
     */
    private fun updateText(
        item: CarouselItemComponent,
        textView: TextView,
        backgroundView: View) {
        // always add semi transparent background
        backgroundView.setBackgroundColor(Color.parseColor("#80000000"))

        if (item.title != null && item.caption != null) {
            val title = item.title
            val caption = item.caption
            val titleFont = Typeface.DEFAULT_BOLD
            val captionFont = Typeface.DEFAULT
            // The newline sits between the two spans. With a 5-letter title and a 7-letter
            // caption, the title spans 0 to 5, the newline is at 5, and the caption spans 6 to 13.
            val string = SpannableString("$title\n$caption")
            string.setSpan(ForegroundColorSpan(Color.WHITE), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // SPAN_EXCLUSIVE_INCLUSIVE makes the font span grow with text inserted at its end,
            // while the color span uses EXCLUSIVE_EXCLUSIVE and does not.
            string.setSpan(CustomTypefaceSpan("", titleFont), 0, title.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            string.setSpan(
                ForegroundColorSpan(Color.LTGRAY), title.length+1,
                (title.length+caption.length + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            string.setSpan(
                CustomTypefaceSpan("", captionFont), title.length+1,
                (title.length+caption.length + 1), Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            textView.setText(string, TextView.BufferType.SPANNABLE)
        } else if (item.title != null) {
            val title = item.title
            val titleFont = Typeface.DEFAULT_BOLD
            val string = SpannableString("${title}")
            string.setSpan(ForegroundColorSpan(Color.WHITE), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            string.setSpan(CustomTypefaceSpan("", titleFont), 0, title.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            textView.setText(string, TextView.BufferType.SPANNABLE)
        } else if (item.caption != null) {
            val caption = item.caption
            val captionFont = Typeface.DEFAULT
            val string = SpannableString("${caption}")
            string.setSpan(ForegroundColorSpan(Color.LTGRAY), 0, caption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            string.setSpan(CustomTypefaceSpan("", captionFont), 0, caption.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            textView.setText(string, TextView.BufferType.SPANNABLE)
        } else {
            // Clearing the text keeps a previous item's text from staying visible.
            textView.setText(null)
            // if nothing to show remove background
            backgroundView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
