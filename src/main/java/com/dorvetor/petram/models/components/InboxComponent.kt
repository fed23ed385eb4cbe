/*
 * Describes an inbox entry point with display text, glyphs and a hideWhenAllRead flag, and offers
 * two actions. Each action stamps the attribution subtype, tracks a componentActioned event for
 * the given component or for this one, and then calls the router. The event is therefore recorded
 * before the screen changes.
 */
package com.dorvetor.petram.models.components

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class InboxComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val assignmentTitle: String?,
    val description: String?,
    val hideWhenAllRead: Boolean,
    val glyph: Glyph?,
    val assignmentGlyph: Glyph?,
    val textColor: String?,
    val backgroundColor: String?
): Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.Inbox
    }

    fun inbox(context: Context,
              activity: Activity,
              view: View,
              attribution: Attribution?,
              component: Component? = null) {
        // The subtype is set before tracking so that the recorded event carries it. With a null
        // attribution nothing is set, and null is passed on to the event.
        attribution?.subType = "NAVIGATE_INBOX"
        // A passed component takes precedence, which lets a parent report itself. This inbox
        // component is reported only when that argument is null.
        component?.let {
            Petram.analytics.track(
                AnalyticEvent.componentActioned(
                    context,
                    component,
                    attribution
                )
            )
        } ?: run {
            Petram.analytics.track(
                AnalyticEvent.componentActioned(
                    context,
                    this,
                    attribution
                )
            )
        }
        Petram.router.inbox(activity)
    }

    fun assignments(context: Context,
                    activity: Activity,
                    view: View,
                    attribution: Attribution?,
                    component: Component? = null) {
        // Follows the same sequence as inbox, but uses the assignments subtype and routes to
        // assignments with true as the second argument.
        attribution?.subType = "NAVIGATE_ASSIGNMENTS"
        component?.let {
            Petram.analytics.track(
                AnalyticEvent.componentActioned(
                    context,
                    component,
                    attribution
                )
            )
        } ?: run {
            Petram.analytics.track(
                AnalyticEvent.componentActioned(
                    context,
                    this,
                    attribution
                )
            )
        }
        Petram.router.assignments(activity, true)
    }
}
