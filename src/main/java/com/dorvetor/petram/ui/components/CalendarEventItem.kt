/*
 * A Groupie item that shows a calendar event component as a card with a title and a date range.
 * Its colours come from the component first, then from the theme config, and finally from white or
 * black defaults. Tapping the card reports the action to assignments and analytics, then opens the
 * device calendar's edit screen with the event's fields filled in. Every bind also checks the
 * active assignment task. When that task is a ComponentActioned task aimed at this component's id,
 * the card pulses, filled with the card's background colour and outlined with the task's highlight
 * colour or the theme's primary colour.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.CalendarContract
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_calendar_event.view.*

class CalendarEventItem(
    private val component: CalendarEventComponent,
    context: Context?,
    activity: FragmentActivity?,
    val attribution: Attribution? = null
): ComponentItem(component, context)  {
    // These are kept as mutable fields of this class and are used by bind and perform. The context
    // is also passed to ComponentItem.
    private var context: Context? = context
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int {
        return R.layout.component_calendar_event
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
        if (null != tvTitle) {
            tvTitle.text = component.title
        }

        val tvSubtitle = viewHolder.itemView.findViewById<TextView>(R.id.tvSubtitle)
        if (null != tvSubtitle) {
            // dateRangeDescription needs a context, so a null context throws here during bind.
            tvSubtitle.text = component.dateRangeDescription(context!!)
        }

        val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)

        if (null != cardView) {
            cardView.setOnClickListener {
                perform()
            }
        }

        // The component's own colour wins, then the theme's calendar event colour, then white. For
        // example, a null component colour with a theme value of "#202020" gives a #202020 card.
        // Color.parseColor throws on a string it cannot parse.
        if (component.backgroundColor != null) {
            viewHolder.itemView.cardView.setCardBackgroundColor(Color.parseColor(component.backgroundColor))
        } else {
            if (Petram.config?.theme?.components?.calendarEventBackgroundColor != null) {
                viewHolder.itemView.cardView.setCardBackgroundColor(
                    Color.parseColor(
                        Petram.config?.theme?.components?.calendarEventBackgroundColor
                    )
                )
            } else {
                viewHolder.itemView.cardView.setCardBackgroundColor(Color.WHITE)
            }
        }

        // The same fallback order applies to text: one colour is chosen and used for both the
        // title and the subtitle, with black as the default.
        if (component.textColor != null) {
            viewHolder.itemView.tvTitle.setTextColor(Color.parseColor(component.textColor))
            viewHolder.itemView.tvSubtitle.setTextColor(Color.parseColor(component.textColor))
        } else {
            if (Petram.config?.theme?.components?.calendarEventTextColor != null) {
                viewHolder.itemView.tvTitle.setTextColor(
                    Color.parseColor(
                        Petram.config?.theme?.components?.calendarEventTextColor
                    )
                )

                viewHolder.itemView.tvSubtitle.setTextColor(
                    Color.parseColor(
                        Petram.config?.theme?.components?.calendarEventTextColor
                    )
                )
            } else {
                viewHolder.itemView.tvTitle.setTextColor(Color.BLACK)
                viewHolder.itemView.tvSubtitle.setTextColor(Color.BLACK)
            }
        }

        // This runs after the colours are set on every bind, so a recycled view is checked again
        // against the current task.
        pulseForTask(viewHolder.itemView.cardView)
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        // Each guard below exits quietly. The card pulses only when an active task exists, it is
        // of the ComponentActioned type, it names a component, and that component is this one.
        val task = Petram.assignments.activeTask ?: return

        if (task.taskType != AssignmentTaskType.ComponentActioned) {
            return
        }

        val componentId = task.taskData.componentId ?: return

        if (componentId != component.id) {
            return
        }

        // This mirrors the background chain used in bind, and "#FFFFFF" matches the Color.WHITE
        // default, so the pulse fill matches the card as drawn.
        var fillColor = component.backgroundColor

        if ( fillColor == null ) {
            fillColor = Petram.config?.theme?.components?.calendarEventBackgroundColor
        }

        if (fillColor == null) {
            fillColor = "#FFFFFF"
        }

        var strokeColor = task.taskData.componentHighlightColor

        if ( strokeColor == null ) {
            // This throws if the config is missing, though by this point a task is active.
            strokeColor = Petram.config!!.theme.primaryColor
        }

        pulse(cardView, fillColor, strokeColor)
    }

    private fun perform () {
        // The assignment and the analytics event are recorded before the calendar opens. Both
        // calls throw if the activity or context is null.
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))

        // Open a calendar intent with pre-filled data
        val intent = Intent(Intent.ACTION_EDIT)
        // This MIME type together with ACTION_EDIT asks a calendar app to open its editor for a
        // single event.
        intent.type = "vnd.android.cursor.item/event"
        // Date.time is in milliseconds since the epoch, which is what the calendar begin and end
        // extras expect.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, component.fromDate.time)
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, component.allDay)

        // A local copy allows a smart cast. When there is no end date, no end time extra is sent.
        val toDate = component.toDate

        if (null != toDate) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toDate.time)
        }

        intent.putExtra(CalendarContract.Events.TITLE, component.title)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, component.description)
        activity!!.startActivity(intent)
    }
}
