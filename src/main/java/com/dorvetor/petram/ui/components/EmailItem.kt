/*
 * Renders an email component as a card in a Groupie list and opens an email chooser when the card
 * is tapped. bind fills the title and optional recipient, then picks background, text color and
 * glyph by the same precedence: the component's own value, then the theme's email value from
 * Petram.config, then a built-in default. The envelope icon is built before the glyph choice and
 * handed to populateGlyph as its fallback drawable. A tap goes to perform, which records analytics
 * and the assignment action before launching the intent. activity and context are read with !!, so
 * they must be non-null when bind runs and when the card is tapped.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.EmailComponent
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_email.view.*

class EmailItem(
    private val component: EmailComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_email

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.tvTitle.text = component.title

        // The recipient is cleared and hidden in the else branch so a reused view holder does not
        // keep an earlier item's recipient.
        if (component.showDetail) {
            viewHolder.itemView.tvRecipient?.text = component.recipient
            viewHolder.itemView.tvRecipient?.visibility = View.VISIBLE
        }
        else {
            viewHolder.itemView.tvRecipient?.text = null
            viewHolder.itemView.tvRecipient?.visibility = View.GONE
        }

        // The listener is set again on every bind, so a tap acts on the component bound last.
        viewHolder.itemView.cardView?.setOnClickListener {
            perform(component)
        }

        // Color strings go through Color.parseColor, which accepts forms like "#FF0000" for red.
        if (component.backgroundColor != null) {
            viewHolder.itemView.cardView.setCardBackgroundColor(Color.parseColor(component.backgroundColor))
        }
        else if (Petram.config?.theme?.components?.emailBackgroundColor != null) {
            viewHolder.itemView.cardView.setCardBackgroundColor(
                Color.parseColor(Petram.config?.theme?.components?.emailBackgroundColor))
        }
        else {
            viewHolder.itemView.cardView.setCardBackgroundColor(Color.WHITE)
        }

        if (component.textColor != null) {
            viewHolder.itemView.tvTitle.setTextColor(Color.parseColor(component.textColor))
            viewHolder.itemView.tvRecipient.setTextColor(Color.parseColor(component.textColor))
        }
        else if (Petram.config?.theme?.components?.emailTextColor != null) {
            viewHolder.itemView.tvTitle.setTextColor(
                Color.parseColor(Petram.config?.theme?.components?.emailTextColor))
            viewHolder.itemView.tvRecipient.setTextColor(
                Color.parseColor(Petram.config?.theme?.components?.emailTextColor))
        }
        else {
            // With no colors configured, the title is black and the recipient dark gray. A
            // configured color applies to both views.
            viewHolder.itemView.tvTitle.setTextColor(Color.BLACK)
            viewHolder.itemView.tvRecipient.setTextColor(Color.DKGRAY)
        }

        // The envelope icon is 48dp and tinted by themeGlyphColor. It is shown directly when
        // neither the component nor the theme sets a glyph.
        val drawable = IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_envelope)
            .color(themeGlyphColor())
            .sizeDp(48)

        if (component.glyph != null) {
            populateGlyph(
                activity, component.glyph, viewHolder.itemView.icon, drawable)
        }
        else if (Petram.config?.theme?.components?.emailGlyph != null) {
            populateGlyph(
                activity, Petram.config?.theme?.components?.emailGlyph!!, viewHolder.itemView.icon, drawable)
        }
        else {
            viewHolder.itemView.icon.setIcon(drawable)
        }
    }

    // Uses the theme's defaultGlyphColor when set, else the phone_icon_color resource.
    private fun themeGlyphColor() = Petram.config?.theme?.defaultGlyphColor?.let {
        Color.parseColor(it)
    } ?: ContextCompat.getColor(activity!!, R.color.phone_icon_color)

    private fun perform(emailComponent: EmailComponent) {
        // Tracking runs before the chooser starts.
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
        Petram.assignments.componentActioned(activity!!, emailComponent.id)

        // Uri.fromParts builds a mailto: URI with the recipient as its scheme-specific part, so
        // ACTION_SENDTO targets email apps. Subject and body travel as extras, and the chooser is
        // titled with the component title.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", emailComponent.recipient, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailComponent.subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailComponent.body)
        activity?.startActivity(Intent.createChooser(emailIntent, emailComponent.title))
    }
}
