/*
 * Binds one Assignment into the item_assignment card of a Groupie list. It fills in the title, the
 * markdown description, the task and due-date text, a themed spacer, the card outline and a glyph
 * icon. bind first resets colours, alpha, stroke and icons to defaults, then lets the outline
 * colour, background luminance and status/urgency override them, so a reused view never keeps the
 * previous assignment's styling. populateGlyph chooses the icon image from the glyph URL, then the
 * glyph asset, then a FontAwesome circle. Both context and activity must be non-null, and
 * Petram.config must be loaded before construction and bind.
 */
package com.dorvetor.petram.ui.assignments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View

import androidx.core.graphics.ColorUtils

import com.bumptech.glide.request.RequestOptions
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.AssignmentStatus
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.convertDpToPixel
import com.dorvetor.petram.util.GlideApp
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymark.MarkyMark
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.item_assignment.view.*

class AssignmentItem(val assignment: Assignment, private var context: Context?,
                     private var activity: Activity?, private var detail: Boolean = false) : Item() {
    // Built once per item in init and reused on every bind, so the markdown renderer is not
    // recreated for each bind.
    private val markyMark: MarkyMark<View>

    init {
        // Throws if activity or context is null when the item is created.
        markyMark = MarkyMarkAndroid.getMarkyMark(activity!!, PetramFlavor(), PicassoImageLoader(context!!))
    }

    override fun getLayout(): Int {
        return R.layout.item_assignment
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        viewHolder.itemView.tvTitle.text = assignment.title
        // The safe calls skip the markdown when the bound view has no markdownDescription.
        viewHolder.itemView.markdownDescription?.setMarkyMark(markyMark)
        viewHolder.itemView.markdownDescription?.setMarkdown(assignment.description)
        viewHolder.itemView.tvTaskDescription.text = assignment.taskDescription(activity!!)
        viewHolder.itemView.tvDueDate.text = assignment.dueDateDescription(activity!!)
        // Starts from no outline, so a stroke set for an earlier assignment in this view does not
        // carry over.
        viewHolder.itemView.assignmentCard.setStrokeWidth(0)

        // A luminance above 0.85 means a near-white primary colour (white gives 1.0), so the
        // spacer takes the secondary colour list to stay visible against the card.
        if (ColorUtils.calculateLuminance(Color.parseColor(Petram.config!!.theme.primaryColor)) > 0.85) {
            viewHolder.itemView.spacerView.backgroundTintList =
                    Petram.config!!.theme.secondaryColorList()
        } else {
            viewHolder.itemView.spacerView.backgroundTintList = Petram.config!!.theme.primaryColorList()
        }
        // CUSTOM OUTLINE COLOR
        val outlineColor = assignment.outlineColor
        // An assignment's own outline colour takes precedence over the background-based outline,
        // at 1dp converted to pixels.
        if (outlineColor != null) {
            viewHolder.itemView.assignmentCard.setStrokeWidth(convertDpToPixel(1f, context!!).toInt())
            viewHolder.itemView.assignmentCard.setStrokeColor(Color.parseColor(outlineColor))
        } else {
            // APP BACKGROUND COLOR SPECIFIC OUTLINE
            if (ColorUtils.calculateLuminance(Color.parseColor(Petram.config!!.theme.appBackgroundColor)) > 0.85) {
                viewHolder.itemView.assignmentCard.setStrokeWidth(convertDpToPixel(1f, context!!).toInt())
                viewHolder.itemView.assignmentCard.setStrokeColor(Color.parseColor("#33626262"))
            }
        }

        // Primary-coloured circle used by populateGlyph as the loading placeholder and as the
        // final fallback icon.
        val iconDrawable = IconicsDrawable(activity!!.applicationContext)
                .icon(FontAwesome.Icon.faw_circle_o)
                .color(Color.parseColor(Petram.config!!.theme.primaryColor))
                .sizeDp(64)
        populateGlyph(activity, assignment.glyph, viewHolder.itemView.icon, iconDrawable)

        // DEFAULT FALLBACK COLORS
        viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#626262"))
        viewHolder.itemView.tvDueDate.alpha = 1.0f

        viewHolder.itemView.dueDateIcon.setIcon(IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_clock_o)
            .color(Color.parseColor("#626262"))
            .sizeDp(16))
        viewHolder.itemView.dueDateIcon.alpha = 1.0f

        viewHolder.itemView.tvTaskDescription.setTextColor(Color.parseColor("#000000"))

        viewHolder.itemView.taskDetailIcon.setIcon(IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_list_ol)
            .color(Color.parseColor("#626262"))
            .sizeDp(16))

        // Only list items open the detail screen on tap, passing the assignment id to the router.
        if (!detail) {
            viewHolder.itemView.assignmentCard.setOnClickListener {
                Petram.router.assignmentDetail(activity, assignment.id)
            }
        }

        // Not-started and in-progress assignments that are urgently due get red text, an
        // exclamation icon and a red stroke of width 3, replacing any outline set above; other
        // cases keep the defaults.
        when (assignment.status) {
            AssignmentStatus.NotStarted -> {
                if (assignment.isUrgentlyDue) {
                    viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#B91C1C"))
                    viewHolder.itemView.dueDateIcon.setIcon(IconicsDrawable(activity!!.applicationContext)
                        .icon(FontAwesome.Icon.faw_exclamation_circle)
                        .color(Color.parseColor("#B91C1C"))
                        .sizeDp(16))
                    viewHolder.itemView.assignmentCard.setStrokeColor(Color.parseColor("#B91C1C"))
                    viewHolder.itemView.assignmentCard.setStrokeWidth(3)
                }
            }
            AssignmentStatus.InProgress -> {
                if (assignment.isUrgentlyDue) {
                    viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#B91C1C"))
                    viewHolder.itemView.dueDateIcon.setIcon(IconicsDrawable(activity!!.applicationContext)
                        .icon(FontAwesome.Icon.faw_exclamation_circle)
                        .color(Color.parseColor("#B91C1C"))
                        .sizeDp(16))
                    viewHolder.itemView.assignmentCard.setStrokeColor(Color.parseColor("#B91C1C"))
                    viewHolder.itemView.assignmentCard.setStrokeWidth(3)
                }
            }
            // Finished assignments always show a green check and a half-faded due date, whether or
            // not they are urgent.
            AssignmentStatus.Finished -> {
                viewHolder.itemView.dueDateIcon.setIcon(IconicsDrawable(activity!!.applicationContext)
                    .icon(FontAwesome.Icon.faw_check_circle)
                    .color(Color.parseColor("#10B981"))
                    .sizeDp(16))
                viewHolder.itemView.dueDateIcon.alpha = 0.5f
                viewHolder.itemView.tvDueDate.alpha = 0.5f
            }
        }
    }

    // Chooses the glyph colour, then loads the glyph image. A URL is loaded through Glide, tinted,
    // with iconDrawable as placeholder. Without a URL, the glyph asset is loaded untinted. With
    // neither, iconDrawable is shown tinted with the glyph colour.
    private fun populateGlyph(activity: Activity?, glyph: Glyph?, icon: IconicsImageView, iconDrawable: IconicsDrawable) {

        // set color filter
        val config = Petram.config!!
        // The glyph's own colour wins over the theme's default glyph colour.
        var glyphColor = Color.parseColor(config.theme.defaultGlyphColor)
        if (glyph != null && glyph.color != null) {
            glyphColor = Color.parseColor(glyph.color)
        }

        // set the default color wash - if there is a specific color wash in the glyph, it will override this
        icon.setColorFilter(glyphColor, PorterDuff.Mode.SRC_ATOP)

        // if there is a glyph URL define, load it
        val glide = glyph?.glyphUrl?.let {
            // let returns Glide's target, so glide is non-null only when a URL was present and
            // loading started.
            GlideApp.with(activity!!)
                    .load(it.toString())
                    .placeholder(iconDrawable)
                    .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(glyphColor)))
                    .into(icon)
        }

        // if there is no glyph URL, but there is a custom color, use that instead of
        // Config.theme.defaultGlyphColor - overriding the initial setColorFilter above
        if (glide == null) {
            // Both branches apply glyphColor, because glyphColor already equals glyph.color when
            // that is set.
            if (glyph?.color != null) {
                icon.setColorFilter(Color.parseColor(glyph.color), PorterDuff.Mode.SRC_ATOP)
            } else {
                icon.clearColorFilter()
                icon.setColorFilter(glyphColor, PorterDuff.Mode.SRC_ATOP)
            }

            // last ditch effort - if there is an asset defined, load it - otherwise fallback to a default icon
            var result = glyph?.asset?.let {
                // The filter is cleared so the asset image keeps its own colours.
                icon.clearColorFilter()
                GlideApp.with(icon)
                    .load(it.assetURL().toString())
                    .placeholder(iconDrawable)
                    .into(icon)
            }
            // With neither URL nor asset, the circle drawable is shown with the glyph colour wash.
            if(result == null) {
                icon.setIcon(iconDrawable)
                icon.setColorFilter(glyphColor, PorterDuff.Mode.SRC_ATOP)
            }

        }
    }
}
