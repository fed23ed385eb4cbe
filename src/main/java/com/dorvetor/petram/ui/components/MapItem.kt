/*
 * Renders a map component as a card with a title, an address, an optional live map and an icon.
 * bind fills the texts, starts the MapView and asks for the GoogleMap without waiting for it. When
 * the map arrives it is stored in map, and setMapLocation centres the camera on the component's
 * coordinates and may add a coloured pin. Taps on the map or the card both go through perform,
 * which reports the component id to Petram.assignments and then runs the component's own action.
 * style then sets the icon from the component's glyph or from a map-pin drawable.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.MapComponent
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class MapItem(
        private val component : MapComponent,
        private var context: Context?,
        private var activity: FragmentActivity?,
        val attribution: Attribution? = null
) : ComponentItem(component, context) {
    override fun getLayout(): Int {
        return R.layout.component_map
    }

    /**
     * Set only inside the getMapAsync callback, so it stays null until the map is ready;
     * setMapLocation returns early while it is null.
     */
    private var map: GoogleMap? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = component.title
        viewHolder.itemView.findViewById<TextView>(R.id.tvAddress).text = component.displayAddress
        val mapView = viewHolder.itemView.findViewById<MapView>(R.id.mapView)
        // A MapView needs onCreate before getMapAsync; null means there is no saved state to
        // restore.
        mapView.onCreate(null)
        // The callback runs later, so the work below it happens after bind has returned.
        mapView.getMapAsync {
            MapsInitializer.initialize(mapView.context)
            map = it
            setMapLocation()
            it.setOnMapClickListener {
                perform(viewHolder.itemView)
            }
        }
        // The map is still requested when showMap is false; only its visibility changes.
        mapView.visibility = if (component.showMap) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            perform(viewHolder.itemView)
        }
        style(viewHolder)
    }

    private fun setMapLocation() {
        val gMap = map ?: return
        gMap.uiSettings.isMapToolbarEnabled = false
        // Clears markers left from an earlier bind, so pins do not pile up when the view is
        // reused.
        gMap.clear()
        // Zoom 17 frames a street-level view around the single location.
        gMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        LatLng(component.location.lat, component.location.lng), 17f
                )
        )

        if (component.showPin) {
            val markerOptions = MarkerOptions()
                    .position(LatLng(component.location.lat, component.location.lng))
            // Without pinColor the marker keeps the library's default icon.
            if (component.pinColor != null) {
                markerOptions.icon(getMarkerIcon(component.pinColor!!))
            }
            gMap.addMarker(markerOptions)
        }
        gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
    }

    /**
     * Only the hue reaches defaultMarker, so saturation and brightness are lost. For example,
     * "#FF0000" and "#800000" both give hue 0 and the same red pin. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private fun getMarkerIcon(color: String): BitmapDescriptor? {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor(color), hsv)
        return BitmapDescriptorFactory.defaultMarker(hsv[0])
    }

    /**
     * Needs both activity and context to be non-null; the !! operators throw if either is null.
     * The id is reported before the component's action runs.
     */
    private fun perform(itemView: View) {
        Petram.assignments.componentActioned(activity!!, component.id)
        component.perform(context!!, activity!!, itemView, attribution, component)
    }

    fun style(viewHolder: GroupieViewHolder) {
        val icon = viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)
        // The theme's glyph colour wins; otherwise the phone_icon_color resource is used. This
        // drawable is only handed to populateGlyph.
        val defaultGlyphColor = Petram.config?.theme?.defaultGlyphColor?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(activity!!.applicationContext, R.color.phone_icon_color)
        val drawable = IconicsDrawable(activity!!.applicationContext)
                .icon(FontAwesome.Icon.faw_map_pin)
                .color(defaultGlyphColor)
                .sizeDp(48)
        // The elvis branch runs whenever the let yields null, which includes a null glyph. It then
        // draws a map pin in defaultGlyphColor, falling back to secondaryColor.
        component.glyph?.let {
            populateGlyph(activity, it, icon, drawable)
        }
                ?: Color.parseColor(Petram.config!!.theme.defaultGlyphColor
                        ?: Petram.config!!.theme.secondaryColor).also {
                    viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)
                            .clearColorFilter()
                    viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.icon = IconicsDrawable(activity!!.applicationContext)
                            .icon(FontAwesome.Icon.faw_map_pin)
                            .color(it)
                            .sizeDp(48)
                }
    }
}
