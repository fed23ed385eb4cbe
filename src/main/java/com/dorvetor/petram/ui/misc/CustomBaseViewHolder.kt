/*
 * Looks up the icon, name and description views once from a drawer item layout, so every layout
 * used with it must contain those three ids.
 */
package com.dorvetor.petram.ui.misc

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R

open class CustomBaseViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var icon: ImageView = this.view.findViewById(R.id.material_drawer_icon)
    var name: TextView = this.view.findViewById(R.id.material_drawer_name)
    var description: TextView = this.view.findViewById(R.id.material_drawer_description)
}
