/*
 * Shows a link component as a tappable card in a Groupie list. bind fills in the title and an
 * optional description, then style picks the card, title and icon colors. Each color comes from
 * the component first, then the app theme config, then a fixed default. The icon comes from the
 * component's glyph, then the theme's link glyph, then an icon chosen by link type. A tap reports
 * the component to the assignment tracker and then runs the component's own action, and the card
 * pulses while the active assignment task is waiting for this component.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * context and activity are nullable but are dereferenced with !! in style, updateIcon and perform,
 * so both must be set before the item is bound or tapped; attribution is only passed through to
 * the component's perform.
 */
class LinkItem(
    private val component: LinkComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null
) : ComponentItem(component, context) {

    override fun getLayout(): Int {
        // The code below expects this layout to contain tvTitle, tvDescription, cardView and icon.
        return R.layout.component_file
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.setText(component.title)
        // The description is cleared explicitly when detail is hidden, because a recycled view
        // would otherwise keep the text of the item it showed before.
        if (this.component.showDetail) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvDescription)?.setText(component.description)
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvDescription)?.setText(null)
        }

        this.style(this.component, viewHolder)

        // The listener is set again on every bind so that a recycled card always acts for the item
        // currently bound to it.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)?.setOnClickListener {
            perform(viewHolder.itemView)
        }

        this.pulseForTask(viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView))
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        val activeTask = Petram.assignments.activeTask

        // The card pulses only when a task is active, its type is ComponentActioned and its
        // componentId equals this component's id; in any other case the method returns without
        // touching the card.
        if (activeTask != null) {
            if (activeTask.taskType != AssignmentTaskType.ComponentActioned) {
                return
            }

            val componentId = activeTask.taskData.componentId ?: return

            if (componentId != this.component.id) {
                return
            }

            // This follows the same chain style uses for the card background, and "#FFFFFF"
            // matches its Color.WHITE fallback, so the pulse starts from the color already on
            // screen.
            val defaultPulseColor = this.component.backgroundColor ?: Petram.config?.theme?.components?.linkBackgroundColor ?: "#FFFFFF"
            // The task's highlight color wins; otherwise the theme's primary color is used, which
            // requires Petram.config to be loaded.
            val pulseColor = activeTask.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor

            this.pulse(cardView, defaultPulseColor, pulseColor)
        }
    }

    private fun style(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Each let returns Unit, so the elvis chain stops at the first color present. For example,
        // a null component color and a theme color of "#EEEEEE" give an #EEEEEE card.
        // Color.parseColor throws on strings it cannot parse.
        this.component.backgroundColor?.let {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(it))
        } ?: Petram.config?.theme?.components?.linkBackgroundColor?.let {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(it))
        } ?: kotlin.run {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.WHITE)
        }

        this.component.textColor?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(it))
        } ?: Petram.config?.theme?.components?.linkTextColor?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(it))
        } ?: kotlin.run {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
        }

        val icon = viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)

        // Uses the theme's default glyph color if one is set, otherwise the phone_icon_color
        // resource.
        val iconColor = Petram.config?.theme?.defaultGlyphColor?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(activity!!.applicationContext, R.color.phone_icon_color)

        val phoneDrawable =
                IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_phone).color(iconColor).sizeDp(48)

        this.component.glyph?.let {
            populateGlyph(activity, it, icon, phoneDrawable)
        } ?:
        run {
            this.updateIcon(link, viewHolder)
        }

        // This block sets the icon the card ends up with. The order is the component's glyph, then
        // the theme's linkGlyph, and only when both are null the type-based icon from updateIcon.
        this.component.glyph?.let {
            populateGlyph(activity, it, viewHolder.itemView.findViewById(R.id.icon), phoneDrawable)
        } ?:
        Petram.config?.theme?.components?.linkGlyph?.let {
            this.populateGlyph(activity, it, viewHolder.itemView.findViewById(R.id.icon), phoneDrawable)
        } ?:
        run {
            this.updateIcon(link, viewHolder)
        }
    }

    private fun updateIcon(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Uses the theme's default glyph color or, failing that, its secondary color;
        // Petram.config must be non-null here.
        val iconColor =
                Color.parseColor(Petram.config!!.theme.defaultGlyphColor ?: Petram.config!!.theme.secondaryColor)


        // Clears any color filter already on the view so that only iconColor tints the new
        // drawable.
        viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon).clearColorFilter()

        // A null link type gets the same 24dp link icon as every listed type except RSS, which is
        // the only one that gets the RSS icon.
        if (link.linkType == null) {
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            return
        }
        when (link.linkType) {
            LinkType.Menu -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
            LinkType.Page -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
            LinkType.Web -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
            LinkType.RSS -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_rss).color(iconColor).sizeDp(24))
            }
            LinkType.Survey -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
            LinkType.SSO -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
            else -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(iconColor).sizeDp(24))
            }
        }
    }

    private fun perform(view: View) {
        // The tracker is told about the tap first, and then the component runs its action with the
        // tapped view and the attribution, passing itself as the last argument.
        Petram.assignments.componentActioned(activity!!, this.component.id)

        this.component.perform(context!!, activity!!, view, attribution, this.component)
    }
}
