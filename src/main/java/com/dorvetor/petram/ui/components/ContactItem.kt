/*
 * Binds a contact card in a Groupie list from a ContactComponent: it shows the title and notes,
 * and shows the phone, website and email buttons only when those fields are non-empty. Every color
 * is chosen in the same order: the component's own value first, then the theme in Petram.config,
 * then a fixed fallback. Tapping a button records the action with Petram.assignments, then with
 * Petram.analytics, and then dials, opens the router or starts an email chooser. When the active
 * assignment task targets this component, the card also pulses from its background color to a
 * highlight color.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.ContactComponent
import com.dorvetor.petram.ui.misc.Dialer
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_contact.view.*

class ContactItem(private val component: ContactComponent, context: Context?, private var activity: FragmentActivity?,
                  val attribution: Attribution? = null) : ComponentItem(component, context) {
    // Layout inflated for each row; bind expects it to contain cardView, tvTitle, tvNotes,
    // phoneButton, linkButton and emailButton.
    override fun getLayout(): Int {
        return R.layout.component_contact
    }

    // Styling runs before content, so colors are set again on each bind even when the holder is
    // reused for another component.
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        this.style(viewHolder)

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.text = component.title

        // Null and empty notes are treated the same: text is cleared and the view is GONE, so a
        // reused holder never keeps old notes. For example, notes "" hides the view, while "Open
        // 9-5" shows it.
        if (component.notes != null) {
            if (component.notes?.isEmpty() == true) {
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.text = null
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.text = component.notes
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.visibility = View.VISIBLE
            }
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.text = null
            viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)?.visibility = View.GONE
        }

        // A button is VISIBLE only for a non-null, non-empty value; null and "" both give GONE.
        if (component.phoneNumber != null) {
            if (component.phoneNumber!!.isNotEmpty()) {
                viewHolder.itemView.phoneButton!!.visibility = View.VISIBLE
            } else {
                viewHolder.itemView.phoneButton!!.visibility = View.GONE
            }
        } else {
            viewHolder.itemView.phoneButton!!.visibility = View.GONE
        }

        if (component.website != null) {
            if (component.website!!.isNotEmpty()) {
                viewHolder.itemView.linkButton!!.visibility = View.VISIBLE
            } else {
                viewHolder.itemView.linkButton!!.visibility = View.GONE
            }
        } else {
            viewHolder.itemView.linkButton!!.visibility = View.GONE
        }

        if (component.emailAddress != null) {
            if (component.emailAddress!!.isNotEmpty()) {
                viewHolder.itemView.emailButton!!.visibility = View.VISIBLE
            } else {
                viewHolder.itemView.emailButton!!.visibility = View.GONE
            }
        } else {
            viewHolder.itemView.emailButton!!.visibility = View.GONE
        }

        // Listeners are set again on each bind; setOnClickListener replaces the previous one, so a
        // recycled view always acts on this item's component.
        viewHolder.itemView.emailButton!!.setOnClickListener { performEmail() }
        viewHolder.itemView.phoneButton!!.setOnClickListener { performPhone() }
        viewHolder.itemView.linkButton!!.setOnClickListener { performWeb() }

        val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!
        pulseForTask(cardView)
    }

    // Pulses only when there is an active task, its type is ComponentActioned, it names a
    // componentId, and that id equals this component's id; any failed check returns without
    // animating.
    private fun pulseForTask(cardView: MaterialCardView) {
        val task = Petram.assignments.activeTask ?: return

        // only pulse if the type matches
        if (task.taskType != AssignmentTaskType.ComponentActioned) return

        val componentId = task.taskData.componentId ?: return

        // only pulse if the task is for this component
        if (componentId != this.component.id) return

        // Starts from the same background the card was given in style, falling back to a fixed
        // color when neither the component nor the theme sets one.
        val initialColor = component.backgroundColor ?: Petram.config?.theme?.components?.contactBackgroundColor ?: "#FFFFFF"
        // Uses the task's highlight color when it has one; otherwise takes the theme's
        // primaryColor, which requires Petram.config to be non-null at this point.
        val finalColor = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor

        pulse(cardView, initialColor, finalColor)
    }



    // Each element resolves its color independently through the component, theme, fallback order.
    // Color.parseColor throws IllegalArgumentException on any string it cannot parse, so
    // configured colors must be valid hex or named colors.
    private fun style(viewHolder: GroupieViewHolder) {
        if (component.colorEmail != null) {
            viewHolder.itemView.emailButton!!.setBackgroundColor(Color.parseColor(component.colorEmail!!))
        }
        else {
            if (Petram.config?.theme?.components?.contactColorEmail != null) {
                viewHolder.itemView.emailButton!!.setBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.contactColorEmail))
            }
            else {
                viewHolder.itemView.emailButton!!.setBackgroundColor(Color.parseColor("#00A9EA"))
            }
        }


        if (component.colorWebsite != null) {
            viewHolder.itemView.linkButton!!.setBackgroundColor(Color.parseColor(component.colorWebsite!!))
        }
        else {
            if (Petram.config?.theme?.components?.contactColorWebsite != null) {
                viewHolder.itemView.linkButton!!.setBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.contactColorWebsite))
            }
            else {
                viewHolder.itemView.linkButton!!.setBackgroundColor(Color.parseColor("#808080"))
            }
        }


        if (component.colorPhoneNumber != null) {
            viewHolder.itemView.phoneButton!!.setBackgroundColor(Color.parseColor(component.colorPhoneNumber!!))
        }
        else {
            if (Petram.config?.theme?.components?.contactColorPhoneNumber != null) {
                viewHolder.itemView.phoneButton!!.setBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.contactColorPhoneNumber))
            }
            else {
                viewHolder.itemView.phoneButton!!.setBackgroundColor(Color.parseColor("#2CB283"))
            }
        }

        if (component.backgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!.setCardBackgroundColor(Color.parseColor(component.backgroundColor))
        }
        else {
            if (Petram.config?.theme?.components?.contactBackgroundColor != null) {
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!.setCardBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.contactBackgroundColor))
            }
            else {
                // Named colors such as "white", "black" and "darkgray" are accepted by
                // Color.parseColor as well as hex strings.
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!.setCardBackgroundColor(Color.parseColor("white"))
            }
        }

        if (component.textColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!.setTextColor(Color.parseColor(component.textColor!!))
            viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)!!.setTextColor(Color.parseColor(component.textColor!!))
        }
        else {
            if (Petram.config?.theme?.components?.contactTextColor != null) {
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!.setTextColor(Color.parseColor(Petram.config?.theme?.components?.contactTextColor))
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)!!.setTextColor(Color.parseColor(Petram.config?.theme?.components?.contactTextColor))
            }
            else {
                // With no component or theme text color, the title and notes get different
                // fallbacks; a configured color applies to both.
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!.setTextColor(Color.parseColor("black"))
                viewHolder.itemView.findViewById<TextView>(R.id.tvNotes)!!.setTextColor(Color.parseColor("darkgray"))
            }
        }

    }

    // Keeps the constructor's context for the click handlers, which each need it non-null when
    // building the analytics event.
    private var context: Context? = context

    // Order: assignment progress, then analytics with subType CALL_PHONE, then dialing. The shared
    // attribution object is modified in place, and a null attribution is passed to tracking as
    // null.
    private fun performPhone() {
        Petram.assignments.componentActioned(activity!!, component.id)

        this.attribution?.subType = "CALL_PHONE"
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, this.attribution))

        // The dial happens only for a non-null number; the button itself is shown only for a
        // non-empty one.
        if (this.component.phoneNumber != null)
            Dialer(this.component.phoneNumber!!, context!!, activity).dial()
    }

    // The assignment is recorded even when website is null, but analytics and navigation happen
    // only when it is set.
    private fun performWeb() {
        Petram.assignments.componentActioned(activity!!, component.id)

        if (this.component.website != null) {
            this.attribution?.subType = "NAVIGATE_WEB"
            Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, this.attribution))

            Petram.router.web(this.activity, this.component.website!!)
        }
    }

    // emailAddress is dereferenced with !!, so this relies on the button being reachable only when
    // bind made it visible for a non-empty address.
    private fun performEmail() {
        Petram.assignments.componentActioned(activity!!, component.id)

        this.attribution?.subType = "SEND_EMAIL"
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, this.attribution))

        // A mailto URI with no fragment; ACTION_SENDTO limits the chooser to apps that handle that
        // scheme, and the chooser is titled with the component title.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", this.component.emailAddress!!, null
        ))
        this.activity?.startActivity(Intent.createChooser(intent, component.title))
    }

}
