/*
 * Renders a card split into an inbox half and an assignments half, each with a label, a glyph and
 * a count badge, and each calling the component's matching action when tapped. Text, colours and
 * glyphs are chosen in a fixed order: the component's own value first, then Petram.config's theme,
 * then a built-in default. Badge counts are read from Petram.messaging and Petram.assignments when
 * bind runs. After styling, the card pulses if the active assignment task is waiting for this
 * component to be actioned.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTask
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.InboxComponent
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class InboxItem(private val component: InboxComponent, context: Context?, private var activity: FragmentActivity?, val attribution: Attribution? = null): ComponentItem(component, context) {

    private var context: Context? = context

    override fun getLayout(): Int {
        return R.layout.component_inbox
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        // Apply text.
        component.title?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tvInbox)?.text = it
        } ?: kotlin.run {
            viewHolder.itemView.findViewById<TextView>(R.id.tvInbox)?.text = activity?.getString(R.string.navigation_title_inbox)
        }

        // The assignments label uses the same fallback with the assignments title string.
        component.assignmentTitle?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignments)?.text = it
        } ?: kotlin.run {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignments)?.text = activity?.getString(R.string.assignments_title)
        }

        // Actions.
        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.left_area).setOnClickListener {
            Petram.assignments.componentActioned(activity!!, component.id)
            component.inbox(
                context!!,
                activity!!,
                viewHolder.itemView,
                attribution,
                component
            )
        }

        // The right half does the same for the assignments action.
        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.right_area).setOnClickListener {
            Petram.assignments.componentActioned(activity!!, component.id)
            component.assignments(
                context!!,
                activity!!,
                viewHolder.itemView,
                attribution,
                component
            )
        }

        // Apply styles.
        component.backgroundColor?.let {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(it))
        } ?: kotlin.run {
            if (Petram.config?.theme?.components?.inboxBackgroundColor != null) {
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(
                    Petram.config?.theme?.components?.inboxBackgroundColor))
            } else {
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.WHITE)
            }
        }

        // The text colour follows the same order and is applied to both labels alike, with black
        // as the last fallback.
        component.textColor?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tvInbox).setTextColor(Color.parseColor(it))
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignments).setTextColor(Color.parseColor(it))
        } ?: kotlin.run {
            if (Petram.config?.theme?.components?.inboxTextColor != null) {
                viewHolder.itemView.findViewById<TextView>(R.id.tvInbox).setTextColor(Color.parseColor(
                    Petram.config?.theme?.components?.inboxTextColor))
                viewHolder.itemView.findViewById<TextView>(R.id.tvAssignments).setTextColor(Color.parseColor(
                    Petram.config?.theme?.components?.inboxTextColor))
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tvInbox).setTextColor(Color.BLACK)
                viewHolder.itemView.findViewById<TextView>(R.id.tvAssignments).setTextColor(Color.BLACK)
            }
        }

        // Glyphs.
        val defaultColor = Petram.config?.theme?.defaultGlyphColor?.let { Color.parseColor(it) } ?: ContextCompat.getColor(activity!!.applicationContext, R.color.inbox_icon_default_color)
        val placeholder = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_inbox).color(defaultColor).sizeDp(70)

        // The glyph comes from the component glyph, then the theme inboxGlyph, then the plain
        // inbox placeholder; populateGlyph is also given the placeholder.
        component.glyph?.let {
            populateGlyph(activity!!, it, viewHolder.itemView.findViewById<IconicsImageView>(R.id.inboxIcon), placeholder)
        } ?: kotlin.run {
            Petram.config?.theme?.inboxGlyph?.let {
                populateGlyph(activity!!, it, viewHolder.itemView.findViewById<IconicsImageView>(R.id.inboxIcon), placeholder)
            } ?: kotlin.run {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.inboxIcon).setIcon(placeholder)
            }
        }

        // Badge.
        if (Petram.messaging.messages.isEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvInboxBadge).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvInboxBadge).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.tvInboxBadge).text = Petram.messaging.messages.size.toString()
        }

        // Assignments.
        val assignmentsPlaceholder = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_tasks).color(defaultColor).sizeDp(70)

        // The assignments glyph follows the same order, using the theme's assignmentsGlyph and a
        // tasks placeholder.
        component.assignmentGlyph?.let {
            populateGlyph(activity!!, it, viewHolder.itemView.findViewById<IconicsImageView>(R.id.assignmentsIcon), assignmentsPlaceholder)
        } ?: kotlin.run {
            Petram.config?.theme?.assignmentsGlyph?.let {
                populateGlyph(activity!!, it, viewHolder.itemView.findViewById<IconicsImageView>(R.id.assignmentsIcon), assignmentsPlaceholder)
            } ?: kotlin.run {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.assignmentsIcon).setIcon(assignmentsPlaceholder)
            }
        }

        // Same badge rule, counting active assignments.
        if (Petram.assignments.active.isEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignmentsBadge).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignmentsBadge).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.tvAssignmentsBadge).text = Petram.assignments.active.size.toString()
        }

        // Pulse with active task.
        val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
        pulseForTask(cardView)
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        // Only a ComponentActioned task whose componentId matches this component pulses the card.
        Petram.assignments.activeTask?.let { activeTask: AssignmentTask ->
            when (activeTask.taskType) {
                AssignmentTaskType.ComponentActioned -> {
                    activeTask.taskData.componentId?.let { componentId: String ->
                        if (componentId == component.id) {
                            // The pulse starts from the colour chosen for the background above.
                            // Its last fallback is the string "#FFFFFF", so a card with no colours
                            // set pulses from white, which matches Color.WHITE. The end colour is
                            // the task's highlight colour or else the theme primary colour.
                            val startColor = component.backgroundColor ?: Petram.config?.theme?.components?.inboxBackgroundColor ?: "#FFFFFF"
                            pulse(cardView, startColor, activeTask.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor)
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
