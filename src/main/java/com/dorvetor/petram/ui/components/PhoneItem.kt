/*
 * Renders a phone component as a card in a Groupie list, showing its title and, when showDetail is
 * set, its number. Binding fills in the text, wires the card click, then styles the colours and
 * icon. Each colour and the icon are taken first from the component, then from the global Petram
 * theme, then from a built-in default. A click first reports the component to the assignment
 * tracker and then runs the component's own action. If the active assignment task targets this
 * component, the card is also passed to pulse with its background and a highlight colour.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.PhoneComponent
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class PhoneItem(
        private val component: PhoneComponent,
        private var context: Context?,
        private var activity: FragmentActivity?,
        val attribution: Attribution? = null
) : ComponentItem(component, context) {

    override fun getLayout(): Int {
        return R.layout.component_phone
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.text = component.title
        // Rows are reused, so the hidden branch clears the number as well as hiding it; otherwise
        // a number from a previously bound item could linger.
        if (component.showDetail) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)?.text =
                    component.phoneNumber
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)?.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)?.text = null
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)?.visibility = View.GONE
        }
        // The listener is set again on every bind and replaces the one from the row's previous
        // item, so a click always acts on the component bound now.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)?.setOnClickListener {
            perform(viewHolder.itemView)
        }
        style(viewHolder)
    }

    private fun style(viewHolder: GroupieViewHolder) {
        // Colours are hex strings given to Color.parseColor, which throws IllegalArgumentException
        // for an unparsable value. For example, a component colour of "#FF0000" wins over any
        // theme colour, and with neither set the card is white.
        if (component.backgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .setCardBackgroundColor(Color.parseColor(component.backgroundColor))
        } else if (Petram.config?.theme?.components?.phoneBackgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .setCardBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.phoneBackgroundColor))
        } else {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .setCardBackgroundColor(Color.WHITE)
        }

        if (component.textColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(Color.parseColor(component.textColor))
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)
                    .setTextColor(Color.parseColor(component.textColor))
        } else if (Petram.config?.theme?.components?.phoneTextColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(Color.parseColor(Petram.config?.theme?.components?.phoneTextColor))
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber)
                    .setTextColor(Color.parseColor(Petram.config?.theme?.components?.phoneTextColor))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
            viewHolder.itemView.findViewById<TextView>(R.id.tvPhoneNumber).setTextColor(Color.BLACK)
        }
        // The default icon is built on every bind through activity!!, so activity must be non-null
        // here. Its colour is the theme's defaultGlyphColor, or else the phone_icon_color
        // resource, at 48 dp.
        val drawable = IconicsDrawable(
                activity!!.applicationContext
        ).icon(
                FontAwesome.Icon.faw_phone
        ).color(
                Petram.config?.theme?.defaultGlyphColor?.let {
                    Color.parseColor(
                            it
                    )
                } ?: activity!!.resources.getColor(
                        R.color.phone_icon_color
                )
        ).sizeDp(48)
        // The plain phone icon is only shown when neither the component nor the theme provides a glyph
        component.glyph?.let {
            populateGlyph(
                    activity,
                    it,
                    viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon),
                    drawable
            )
        } ?: Petram.config?.theme?.components?.phoneGlyph?.let {
            populateGlyph(
                    activity,
                    it,
                    viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon),
                    drawable
            )
        } ?: run {
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon).icon = drawable
        }
        pulseForTask(viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView))
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        // Each guard exits early: no active task, a task of another type, or a task whose
        // componentId is null or names a different component leaves the card unpulsed.
        val activeTask = Petram.assignments.activeTask ?: return
        if (activeTask.taskType != AssignmentTaskType.ComponentActioned) return
        if (activeTask.taskData.componentId == null || activeTask.taskData.componentId != component.id) return
        val backgroundColor = component.backgroundColor
                ?: Petram.config?.theme?.components?.phoneBackgroundColor
                ?: "#FFFFFF"
        // Unlike the background, the highlight has no built-in default. With no task colour it
        // reads the theme's primaryColor through Petram.config!!, so config must be loaded
        // whenever a matching task is active.
        val highlightColor = activeTask.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor
        this.pulse(
                cardView,
                backgroundColor,
                highlightColor
        )
    }

    private fun perform(view: View) {
        // The assignment tracker hears of the action before the component performs it. Both calls
        // need activity to be non-null, and perform also needs context.
        Petram.assignments.componentActioned(activity!!, component.id)
        component.perform(context!!, activity!!, view, attribution, component)
    }
}
