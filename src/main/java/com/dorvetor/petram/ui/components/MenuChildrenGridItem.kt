/*
 * Renders one child menu as a grid cell: it sets the title and colours, shows an icon taken from
 * the menu's glyph or a folder fallback, and on tap records the action and routes to the menu's
 * page. bind fills the views and wires the click handler. populateGlyph picks the icon source in
 * this order: glyph URL, then glyph asset, then the default drawable. The folder drawable is built
 * once in bind and passed down, so it serves as both the Glide placeholder and the final fallback.
 */
package com.dorvetor.petram.ui.components

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.GlideApp
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import jp.wasabeef.glide.transformations.ColorFilterTransformation

/**
 * context and activity are nullable, but bind and the click handler force-unwrap them, so both
 * must be set before the item is bound. attribution may be the same instance across every sibling
 * cell.
 */
class MenuChildrenGridItem (private val component: MenuChildrenComponent, val menu: Menu, private var context: Context?, private var activity: FragmentActivity?, val attribution: Attribution? = null): Item() {
    override fun getLayout(): Int = R.layout.menu_item_grid

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.title).text = menu.title

        // Color.parseColor throws IllegalArgumentException for strings it can't parse, so any
        // colour reaching here must be valid. Setting transparent in the null case overwrites any
        // colour left from an earlier bind of a recycled view.
        if(menu.backgroundColor != null){
            viewHolder.itemView.findViewById<LinearLayout>(R.id.card_layout).setBackgroundColor(Color.parseColor(menu.backgroundColor))
        } else {
            viewHolder.itemView.findViewById<LinearLayout>(R.id.card_layout).setBackgroundColor(Color.TRANSPARENT)
        }

        // When there is no text colour, the fallback is black. This resets whatever colour the
        // reused view last showed.
        if(menu.textColor != null){
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor(menu.textColor))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
        }

        // This is a 64dp folder icon tinted with the theme glyph colour. Petram.config must
        // already be loaded, or the !! throws.
        val iconDrawable = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_folder).color(Color.parseColor(Petram.config!!.theme.glyphColor())).sizeDp(64)

        // Both branches pass populateGlyph the same value that menu.glyph holds. A null glyph ends
        // with the folder drawable and the view's colour filter cleared.
        if(menu.glyph != null){
            populateGlyph(activity as Activity, menu.glyph, viewHolder.itemView.findViewById(R.id.icon), iconDrawable)
        } else {
            populateGlyph(activity as Activity, null, viewHolder.itemView.findViewById(R.id.icon), iconDrawable)
        }

        // The menu id is put into the attribution metadata before the analytics event is built, so
        // the event carries the selected child. Because siblings can share one attribution, each
        // tap overwrites the previous id.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            Petram.assignments.componentActioned(activity!!, component.id)
            attribution?.metadata?.put("selected_menu_id", menu.id)
            Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
            // router.menu reports false when it can't open the menu. In that case an error
            // snackbar is anchored to this cell.
            if(!Petram.router.menu(activity as Activity, null, menu, true, attribution)) {
                IconSnackBar.error(context!!, "Failed to locate ${menu.title} page", activity!!.resources, viewHolder.itemView).show()
            }
        }
    }

    /**
     * For a glyph with colour "#FF0000", no URL and an asset, the filter becomes red, the asset is
     * loaded, and the folder shows until it arrives. A URL instead would be loaded with the bitmap
     * itself tinted red.
     */
    private fun populateGlyph(activity: Activity, glyph: Glyph?, icon: IconicsImageView, defaultDrawable: IconicsDrawable){
        var color = Color.parseColor(Petram.config!!.theme.glyphColor())
        if(glyph != null) {
            glyph.color?.let { glyphColor -> color = Color.parseColor(glyphColor) }//Puts the color into the IconicsImageView as filter
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)//Loads the glyph url into the icon
        // Glide's into returns a target, so target is null exactly when there is no glyph URL.
        val target: ViewTarget<ImageView, Drawable>? = if(glyph != null && glyph.glyphUrl != null) {
            GlideApp.with(activity).load(glyph.glyphUrl.toString())
                .placeholder(defaultDrawable)//Applies color tint and puts into the image view
                .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(color)))
                .into(icon)
        } else {
            null
        }
        if(target == null) { //Without a glyph url, fall back to the glyph's asset
            // Clearing the filter when there is no glyph colour stops the theme filter set above
            // from applying to the already-coloured folder drawable or to the asset.
            if (glyph?.color != null) {
                icon.setColorFilter(Color.parseColor(glyph.color), PorterDuff.Mode.SRC_ATOP)
            } else {
                icon.clearColorFilter()
            }
            val serverTarget = if (glyph?.asset != null) {
                GlideApp.with(icon).load(glyph.asset.assetURL().toString())
                    .placeholder(defaultDrawable)
                    .into(icon)
            } else {
                null
            }
            // serverTarget is null only when the glyph has no asset. In that case the folder
            // drawable is set directly.
            if (serverTarget == null) {
                icon.icon = defaultDrawable
            }
        }
    }
}
