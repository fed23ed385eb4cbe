/*
 * Base list-row holder that looks up an optional cardView in the given view and leaves rendering
 * to subclasses through render.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Component

open class ComponentViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
    var cardView: CardView? = view.findViewById(R.id.cardView)

    open fun render(component: Component, position: Int) {

    }

}
