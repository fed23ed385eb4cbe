/*
 * Opens the component's stored coordinates as a destination in Google Maps and records an
 * analytics event. perform builds the maps URL and starts the view intent. It then sets the
 * attribution subType before tracking, so the subType reaches the event.
 */
package com.dorvetor.petram.models.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

import java.util.Locale

class MapComponent(id: String,
                   name: String,
                   type: String,
                   var title: String,
                   var displayAddress: String,
                   val location: MapLocation,
                   var showMap: Boolean = true,
                   var showPin: Boolean = true,
                   var pinColor: String?,
                   val glyph: Glyph?) : Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.Map
    }

    fun perform(context: Context, activity: Activity, view: View, attribution: Attribution?, component: Component? = null) {
        // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals. The
        // title is encoded except for spaces. For example, lat 40.5, lng -73.25 and title "Main
        // Hall" give daddr=40.500000,-73.250000 (Main Hall).
        val fullURL = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", location.lat, location.lng, Uri.encode(title, " "))

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullURL))

        // Limits the intent to the Google Maps app package instead of letting the system pick a
        // handler.
        intent.setPackage("com.google.android.apps.maps")

        activity.startActivity(intent)

        attribution?.subType = "MAP"

        // Track the event
        when {
            component != null -> Petram.analytics.track(AnalyticEvent.componentActioned(context, component, attribution))
            else -> Petram.analytics.track(AnalyticEvent.componentActioned(context, this, attribution))
        }
    }
}
