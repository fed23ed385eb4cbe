/*
 * A Groupie list item for a component carousel whose card stroke can pulse between two colors and
 * whose glyph icon is tinted and loaded through Glide. pulse sets the stroke width and starts a
 * chain of one-second color animations, each stored in pulseAnimator, and unbind cancels that
 * chain. populateGlyph picks a tint from the glyph color or the theme default, then loads the
 * glyph URL, else the glyph asset, else the default drawable.
 */
package com.dorvetor.petram.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.util.GlideApp
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import jp.wasabeef.glide.transformations.ColorFilterTransformation

open class ComponentItem (
    private val component: Component,
    context: Context?) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        // Stops any running pulse so a recycled view does not keep animating.
        stopPulse()
    }

    override fun getLayout(): Int {
        return R.layout.component_carousel
    }

    /**
     * Only the animator held here may continue the pulse chain when it ends.
     */
    private var pulseAnimator: Animator? = null

    private fun stopPulse() {
        val running = pulseAnimator
        // Clearing the field before cancel matters: cancel also fires onAnimationEnd, and the
        // identity check there then fails, so no new leg starts.
        pulseAnimator = null
        running?.cancel()
    }

    fun pulse(cardView: MaterialCardView, fromColor: String, toColor: String) {
        cardView.strokeWidth = 6
        // Color.parseColor throws IllegalArgumentException on a malformed color string.
        animate(cardView, Color.parseColor(fromColor), Color.parseColor(toColor))
    }

    // Animates the stroke to toColor, then back again, repeating until the item pulses anew or is unbound
    private fun animate(cardView: MaterialCardView, fromColor: Int, toColor: Int) {
        stopPulse()
        // With one target value the animation starts from the card's current strokeColor, so each
        // leg begins where the last one stopped.
        val animator = ObjectAnimator.ofArgb(cardView, "strokeColor", toColor)
        pulseAnimator = animator
        animator.duration = 1000
        animator.addUpdateListener {
            cardView.invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Swapping the colors reverses direction; for example, red to blue is followed by
                // blue to red.
                if (pulseAnimator === animation) animate(cardView, toColor, fromColor)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.start()
    }

    fun populateGlyph(
        activity: Activity?,
        glyph: Glyph?,
        icon: IconicsImageView,
        default: IconicsDrawable
    ) {
        val defaultColor = Color.parseColor(Petram.config!!.theme.defaultGlyphColor)
        // This tint is the glyph color if set, else the theme default; a null Petram.config throws
        // here.
        var finalColor = if (glyph?.color == null) defaultColor else Color.parseColor(glyph.color)
        icon.setColorFilter(finalColor, PorterDuff.Mode.SRC_ATOP)
        // The result is non-null only when a glyph URL exists, and then a null activity throws.
        val glide = glyph?.glyphUrl?.let {
            GlideApp.with(activity!!)
                .load(it.toString())
                .placeholder(default)
                .apply(RequestOptions
                    .bitmapTransform(ColorFilterTransformation(finalColor)))
                .into(icon)
        }
        if (glide == null) {
            if (glyph?.color != null) {
                icon.setColorFilter(Color.parseColor(glyph.color), PorterDuff.Mode.SRC_ATOP)
            } else {
                icon.clearColorFilter()
                icon.setColorFilter(finalColor, PorterDuff.Mode.SRC_ATOP)
            }
            val asset = glyph?.asset
            val glide = if (asset != null) {
                // The tint is cleared so the asset image keeps its own colors.
                icon.clearColorFilter()
                GlideApp.with(icon).load(asset.assetURL().toString())
                    .placeholder(default)
                    .into(icon)
            } else null
            // With neither a URL nor an asset, the default drawable is shown with the chosen tint.
            if (glide == null) {
                icon.setIcon(default)
                icon.setColorFilter(finalColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }
}
