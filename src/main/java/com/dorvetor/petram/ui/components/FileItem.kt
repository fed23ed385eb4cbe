/*
 * Shows a file component as a tappable card in a Groupie list and opens the file in a web view
 * when it is tapped. bind sets the card and title colors, builds a file icon, and starts a pulse
 * if the active assignment task points at this component. perform reports the tap to assignments
 * and analytics, then routes to the asset's URL. For asset URLs ending in .pdf, .doc, .docx, .xls
 * or .xlsx, that URL is wrapped in the Google Docs viewer. Both bind and taps dereference activity
 * with !!, and taps also dereference context.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.net.Uri
import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.FileComponent
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_file.view.*

class FileItem(
    private val component: FileComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.tvTitle?.text = component.title
        // Every bind sets a new listener on the card, so a recycled view fires perform for the
        // component it currently shows.
        viewHolder.itemView.cardView?.setOnClickListener {
            perform()
        }

        // Card background comes from the component's color, then the theme's fileBackgroundColor,
        // then white. parseColor throws IllegalArgumentException on a string it cannot parse.
        if (component.backgroundColor != null) {
            viewHolder.itemView.cardView.setCardBackgroundColor(
                Color.parseColor(component.backgroundColor))
        }
        else if (Petram.config?.theme?.components?.fileBackgroundColor != null) {
            viewHolder.itemView.cardView.setCardBackgroundColor(
                Color.parseColor(Petram.config?.theme?.components?.fileBackgroundColor))
        }
        else {
            viewHolder.itemView.cardView.setCardBackgroundColor(Color.WHITE)
        }

        // Title color uses the same order: the component's color, then the theme's fileTextColor,
        // then black.
        if (component.textColor != null) {
            viewHolder.itemView.tvTitle.setTextColor(Color.parseColor(component.textColor))
        }
        else if (Petram.config?.theme?.components?.fileTextColor != null) {
            viewHolder.itemView.tvTitle.setTextColor(
                Color.parseColor(Petram.config?.theme?.components?.fileTextColor))
        }
        else {
            viewHolder.itemView.tvTitle.setTextColor(Color.BLACK)
        }

        // The icon tint is the theme's defaultGlyphColor when set, otherwise the
        // file_icon_default_color resource.
        val iconColor = Petram.config?.theme?.defaultGlyphColor?.let {
            Color.parseColor(it)
        } ?: ContextCompat.getColor(activity!!, R.color.file_icon_default_color)

        val drawable = IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_file)
            .color(iconColor)
            .sizeDp(48)

        // A component glyph goes to populateGlyph along with the default file drawable. Without a
        // glyph, the 48dp file icon is shown directly.
        if (component.glyph != null) {
            populateGlyph(activity, component.glyph, viewHolder.itemView.icon, drawable)
        }
        else {
            viewHolder.itemView.icon.setIcon(drawable)
        }

        pulseForTask(viewHolder.itemView.cardView)
    }

    private fun pulseForTask(view: MaterialCardView) {
        // The pulse runs only when the active task is ComponentActioned and its componentId equals
        // this component's id. Every other case returns without changing the card.
        val task = Petram.assignments.activeTask ?: return

        if (task.taskType != AssignmentTaskType.ComponentActioned)
            return

        val componentId = task.taskData.componentId ?: return

        if (componentId != component.id)
            return

        // This is the same fallback order bind uses, so the pulse starts from the color the card
        // shows. "#FFFFFF" matches Color.WHITE.
        val background = component.backgroundColor ?:
            Petram.config?.theme?.components?.fileBackgroundColor ?: "#FFFFFF"

        // A task-specific highlight color wins. Otherwise the theme's primaryColor is used, which
        // needs Petram.config to be non-null.
        val highlight = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor
        pulse(view, background, highlight)
    }

    private fun perform() {
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))

        // The URL that is opened comes from assetURL(). The extension check below reads asset.url
        // instead.
        val assetUrl = component.asset.assetURL().toString()

        if (hasGoogleDocExtension(component.asset)) {
            // The asset URL is percent-encoded so its own query characters stay inside the
            // viewer's url parameter.
            val googleDocsUrl = "https://docs.google.com/gview?embedded=true&url=${Uri.encode(assetUrl)}"
            Petram.router.web(activity, googleDocsUrl)
        }
        else {
            Petram.router.web(activity, assetUrl)
        }
    }

    // The suffix test is case-sensitive, so ".../report.pdf" matches but ".../REPORT.PDF" opens
    // directly.
    private fun hasGoogleDocExtension(asset: Asset): Boolean {
        val assetUrl = asset.url.toString()
        return assetUrl.endsWith(".pdf") ||
                assetUrl.endsWith(".doc") ||
                assetUrl.endsWith(".docx") ||
                assetUrl.endsWith(".xls") ||
                assetUrl.endsWith(".xlsx")
    }
}
