/*
 * Image view that tells one registered listener when its image or background has been replaced.
 * Each of the five setter overrides first lets the superclass apply the change and then passes
 * this view to the listener. Until a listener is set, the setters only do the superclass work.
 */
package com.dorvetor.petram.ui.misc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.mikepenz.iconics.view.IconicsImageView

class ListenerImageView : IconicsImageView {

    /**
     * The listener receives the view that changed, so one listener can serve several views.
     */
    interface OnImageChangeListener {
        fun imageChangedInView(imageView: ListenerImageView)
    }

    /**
     * Only one listener is kept, so registering another replaces the previous one.
     */
    private var onImageChangeListener: OnImageChangeListener? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setImageChangeListener(onImageChangeListener: OnImageChangeListener) {
        this.onImageChangeListener = onImageChangeListener
    }

    override fun setBackgroundResource(resid: Int) {
        // The superclass runs first so the listener sees the new image, not the old one.
        super.setBackgroundResource(resid)
        onImageChangeListener?.
                imageChangedInView(this)
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        onImageChangeListener?.
                imageChangedInView(this)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        onImageChangeListener?.
                imageChangedInView(this)
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        onImageChangeListener?.
                imageChangedInView(this)
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(background)
        onImageChangeListener?.
                imageChangedInView(this)
    }

}
