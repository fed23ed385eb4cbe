/*
 * Shows one user tag as a list row with its title and a check icon, tinted with the theme's
 * secondary colour, when the tag is subscribed. A click on the row flips the tag's subscribed flag
 * and redraws the icon in place. bind saves the view holder so that perform can find the same icon
 * again later, so perform works only after a bind.
 */
package com.dorvetor.petram.activities

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.UserTag
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class DynamicTagItem(private val tag: UserTag, private var context: Context?, activity: AppCompatActivity?): Item() {
    private var activity: FragmentActivity? = activity
    /**
     * Null until the first bind, and perform's !! relies on bind having run.
     */
    private var viewHolder: GroupieViewHolder? = null

    override fun getLayout() = R.layout.item_tag_row
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        this.viewHolder = viewHolder

        val icon: IconicsImageView = viewHolder.itemView.findViewById(R.id.icon)
        viewHolder.itemView.findViewById<TextView>(R.id.title).text = tag.title
        if (tag.subscribed) {
            // Throws if activity or Petram.config is null, and Color.parseColor throws on a
            // malformed colour string.
            icon.icon = IconicsDrawable(activity!!.applicationContext)
                .icon(FontAwesome.Icon.faw_check).color(Color.parseColor(Petram.config!!.theme.secondaryColor))
                .sizeDp(24)
        } else {
            // Clearing the icon stops a recycled row from keeping an earlier row's check mark.
            icon.icon = null
        }

        // Each bind replaces the row's previous listener, so a click toggles only this item's tag.
        viewHolder.itemView.setOnClickListener { perform() }
    }

    // Toggles the subscription and updates the check mark accordingly
    private fun perform() {
        val icon: IconicsImageView = viewHolder!!.itemView.findViewById(R.id.icon)
        // The flag is changed on the shared UserTag object, so a true value becomes false and
        // removes the check.
        tag.subscribed = !tag.subscribed

        if (tag.subscribed) {
            icon.icon = IconicsDrawable(activity!!.applicationContext)
                .icon(FontAwesome.Icon.faw_check).color(Color.parseColor(Petram.config!!.theme.secondaryColor))
                .sizeDp(24)
        } else {
            icon.icon = null
        }
    }
}
