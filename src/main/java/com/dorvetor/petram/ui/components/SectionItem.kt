/*
 * Binds a section header row that heads a Groupie ExpandableGroup and lets the user collapse or
 * expand the rows under it. bind first colours the title and icon white or black, depending on
 * whether the configured app background colour is dark. It then applies the component's own title
 * colour and size over that. ExpandableGroup hands itself to the item through setExpandableGroup,
 * and both bind and the click handler read that group. The item must therefore belong to a group
 * before it is bound. A tap on a collapsible header toggles the group and then plays the animated
 * icon for the new state.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.SectionTitleSize
import com.dorvetor.petram.util.isColorDark
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class SectionItem(private val component: SectionComponent, private var context: Context?, private var activity: FragmentActivity?): ComponentItem(component, context), ExpandableItem {
    override fun getLayout(): Int {
        return R.layout.section_header
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        // Petram.config must already be loaded, or the !! throws. A background string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))) {
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.WHITE)
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).setColorFilter(Color.WHITE)
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).setColorFilter(Color.BLACK)
        }

        viewHolder.itemView.findViewById<TextView>(R.id.title).text = component.title
        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).visibility = View.VISIBLE
        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).apply {
            // Shows the static icon for the group's current state, so a rebound row matches the
            // state without replaying the animation.
            setImageResource(
                if (expandableGroup.isExpanded) R.drawable.collapse
                else R.drawable.expand
            )
        }

        // The listener is attached to every header, but collapsible is checked at tap time, so
        // taps on a non-collapsible header do nothing.
        viewHolder.itemView.setOnClickListener {
            if (component.collapsible) {
                expandableGroup.onToggleExpanded()
                bindIcon(viewHolder)
            }
        }

        // Runs after the theme-based colour, so a component title colour takes precedence over the
        // black or white choice.
        component.titleColor?.let { titleColor ->
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor(titleColor))
        }

        // Overrides the visibility set earlier, hiding the icon for headers that cannot collapse.
        if (!component.collapsible)
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).visibility = View.GONE
        else
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon).visibility = View.VISIBLE

        // Sizes are in points, with Huge at 16pt and Massive at 24pt, which is two and three times
        // Medium's 8pt. The when yields Unit, not null, so the run block runs only when titleSize
        // is null and falls back to Medium's 8pt.
        component.titleSize?.let { titleSize ->
            when (titleSize) {
                SectionTitleSize.Mini -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 4f)
                SectionTitleSize.Tiny -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 5.2f)
                SectionTitleSize.Small -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.8f)
                SectionTitleSize.Medium -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f)
                SectionTitleSize.Large -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 10.4f)
                SectionTitleSize.Big -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 14f)
                SectionTitleSize.Huge -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f * 2)
                SectionTitleSize.Massive -> viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f * 3)
            }
        } ?: run {
            viewHolder.itemView.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f)
        }
    }

    /**
     * Called right after onToggleExpanded, so isExpanded already holds the new state. A section
     * that has just opened gets collapse_animated. Both drawables must implement Animatable, or
     * the cast throws ClassCastException.
     */
    private fun bindIcon(viewHolder: GroupieViewHolder) {
        with(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.icon)) {
            visibility = View.VISIBLE
            setImageResource(
               if(expandableGroup.isExpanded) R.drawable.collapse_animated
               else R.drawable.expand_animated
            )
            (drawable as Animatable).start()
        }
    }

    /**
     * Lateinit, so reading it before setExpandableGroup has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var expandableGroup: ExpandableGroup
    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        this.expandableGroup = onToggleListener
    }
}
