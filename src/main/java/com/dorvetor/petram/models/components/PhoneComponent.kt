/*
 * Component describing a phone contact: title, number, detail flag, optional glyph and optional
 * colours. perform dials the number through Dialer, then tracks a component-actioned analytics
 * event built from the context, this component and the attribution.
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
import com.dorvetor.petram.ui.misc.Dialer

class PhoneComponent(
    id: String,
    name: String,
    type: String,
    val title: String,
    val phoneNumber: String,
    val showDetail: Boolean,
    val glyph: Glyph?,
    val textColor: String?,
    val backgroundColor: String?
) : Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.Phone
    }

    fun perform(
        context: Context,
        activity: Activity,
        view: View,
        attribution: Attribution?,
        component: Component? = null
    ) {
        // Dialing runs before tracking, so if Dialer throws, no analytics event is recorded.
        Dialer(phoneNumber, context, activity).dial()
        // The event always names this component, whatever is passed as the component argument.
        Petram.analytics.track(
            AnalyticEvent.componentActioned(
                context,
                this,
                attribution
            )
        )
    }
}
