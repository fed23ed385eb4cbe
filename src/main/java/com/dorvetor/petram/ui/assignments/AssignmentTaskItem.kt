/*
 * Renders one assignment task as a Groupie list card. bind fills in the title, markdown
 * description and number, picks an outline, shows a required label and a status icon, and sends
 * clicks to Petram.assignments.perform. The markdown renderer is built once per item from the
 * activity and context passed to the constructor, so both must be non-null when the item is
 * created. populateGlyph chooses the icon source and tint for the status branch that bind selects.
 */
package com.dorvetor.petram.ui.assignments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.AssignmentStatus
import com.dorvetor.petram.models.AssignmentTask
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.GlideApp
import com.dorvetor.petram.util.convertDpToPixel
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymark.MarkyMark
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_assignment_detail.view.*

class AssignmentTaskItem(
        private val assignment: Assignment,
        private val task: AssignmentTask,
        private var number: Int,
        private var context: Context?,
        private var activity: Activity?,
        private var detail: Boolean = false)
    : Item() {

    // Built at construction, so a null activity or context throws here rather than at bind time.
    private val markyMark: MarkyMark<View> = MarkyMarkAndroid.getMarkyMark(activity!!, PetramFlavor(), PicassoImageLoader(context!!))

    override fun getLayout() = R.layout.item_assignment_detail

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.tvTitle.text = task.title
        viewHolder.itemView.markdownDescription?.setMarkyMark(markyMark)
        viewHolder.itemView.markdownDescription?.setMarkdown(task.description)
        viewHolder.itemView.tvNumber.text = number.toString()
        // Reset first because a recycled view may keep the stroke of a previously bound item; only
        // the branches below turn it back on.
        viewHolder.itemView.assignmentCard.strokeWidth = 0

        task.outlineColor?.let {
            viewHolder.itemView.assignmentCard.strokeWidth = convertDpToPixel(1f, context!!).toInt()
            viewHolder.itemView.assignmentCard.strokeColor = Color.parseColor(it)
        } ?: run {
            // Without an outline color, cards on a light app background still get a subtle outline
            if (ColorUtils.calculateLuminance(Color.parseColor(Petram.config!!.theme.appBackgroundColor)) > 0.85) {
                viewHolder.itemView.assignmentCard.strokeWidth = convertDpToPixel(1f, context!!).toInt()
                viewHolder.itemView.assignmentCard.strokeColor = Color.parseColor("#33626262")
            }
        }

        // The label shows only for required tasks that are not yet finished; the GONE branch
        // clears it on recycled views.
        if (task.required && task.status != AssignmentStatus.Finished) {
            viewHolder.itemView.tvRequired.visibility = View.VISIBLE
            viewHolder.itemView.tvRequired.setTextColor(Color.parseColor("#B91C1C"))
        } else {
            viewHolder.itemView.tvRequired.visibility = View.GONE
        }

        // Finished tasks get a green check and hide the number; any other status gets a grey thin
        // circle with the number visible.
        when (task.status) {
            AssignmentStatus.Finished -> {
                val defaultIcon = IconicsDrawable(activity!!.applicationContext)
                        .icon(FontAwesome.Icon.faw_check_circle)
                        .color(Color.parseColor("#10B981"))
                        .sizeDp(50)

                populateGlyph(activity, null, viewHolder.itemView.icon, defaultIcon,
                        "#10B981")
                viewHolder.itemView.tvNumber.visibility = View.GONE
            }
            else -> {
                val defaultIcon = IconicsDrawable(activity!!.applicationContext)
                        .icon(FontAwesome.Icon.faw_circle_thin)
                        .color(Color.parseColor("#555555"))
                        .sizeDp(50)

                populateGlyph(activity, null, viewHolder.itemView.icon, defaultIcon,
                        "#555555")
                viewHolder.itemView.tvNumber.visibility = View.VISIBLE
            }
        }

        viewHolder.itemView.assignmentCard.setOnClickListener {
            // The activity must still be non-null when the card is tapped.
            Petram.assignments.perform(assignment, task, activity!!)
        }
    }

    // Tints the icon with color first, then loads from the glyph's URL if there is one. Otherwise
    // it applies the glyph's color or the given one, loads the glyph's asset if there is one, and
    // falls back to defaultIcon tinted with color. Both calls in bind pass a null glyph, so they
    // reach the default icon branch.
    private fun populateGlyph(activity: Activity?, glyph: Glyph?, icon: IconicsImageView,
                              defaultIcon: IconicsDrawable, color: String) {
        val intColor = Color.parseColor(color)
        icon.setColorFilter(intColor, PorterDuff.Mode.SRC_ATOP)
        var glide: ViewTarget<ImageView, Drawable>? = null

        glyph?.glyphUrl?.let {
            // The URL image shows defaultIcon until it has loaded and gets the tint baked in
            // through a bitmap transformation.
            glide = GlideApp.with(activity!!).load(it.toString())
                    .placeholder(defaultIcon)
                    .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(intColor)))
                    .into(icon)
        }

        // A null target here means no URL load was started.
        glide ?: run {
            glyph?.color?.let {
                icon.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
            } ?: run {
                icon.clearColorFilter()
                icon.setColorFilter(intColor, PorterDuff.Mode.SRC_ATOP)
            }

            glyph?.asset?.let {
                // The asset is shown in its own colors, so the filter set above is removed.
                icon.clearColorFilter()
                glide = GlideApp.with(icon).load(it.assetURL().toString()).placeholder(defaultIcon).into(icon)
            }

            // Nothing was loaded, so the default icon is set and tinted again.
            glide ?: let {
                icon.setIcon(defaultIcon)
                icon.setColorFilter(intColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }
}
