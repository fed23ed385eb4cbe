/*
 * Shows an image component as a card whose height follows the image's aspect ratio, and loads the
 * picture with Picasso at exactly that size. A tap first reports the component to
 * Petram.assignments and then runs the component's link, if there is one. When the active
 * assignment task waits for this component, the card pulses. Both context and activity must be
 * non-null, because the placeholder field and bind unwrap them with !!.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTask
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.ImageComponent
import com.dorvetor.petram.util.convertDpToPixel
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class ImageItem(private val component: ImageComponent, context: Context?, private var activity: FragmentActivity?, val attribution: Attribution? = null): ComponentItem(component, context) {

    private var context: Context? = context

    private val placeholder: IconicsDrawable = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_image).color(Color.DKGRAY).sizeDp(72)

    override fun getLayout(): Int {
        return R.layout.component_image
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        // The layout params are read once, resized below and written back; !! throws if the layout
        // has no imageView.
        val layoutParams = viewHolder.itemView.findViewById<ImageView>(R.id.imageView)?.layoutParams!!

        // Get display width and padding.
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // The image width is the display width less 16dp, and the height is that width times the
        // source image's height/width, which keeps its aspect ratio. Example: on a 1080 px display
        // where 16dp converts to 48 px, 1032 px remain, so a 2000x1000 image gets 1032 * 0.5 = 516
        // px.
        val scale = convertDpToPixel(16f, context!!)

        // Calculate the height.
        layoutParams.height = (
                (width - scale.toInt()) *
                (1f / (component.asset.details!!.image!!.width.toFloat() / component.asset.details!!.image!!.height)))
                .toInt()

        // Set the height and re-layout.
        val imageHeight = layoutParams.height
        val imageWidth = width - scale.toInt()
        viewHolder.itemView.findViewById<ImageView>(R.id.imageView)?.layoutParams = layoutParams
        viewHolder.itemView.findViewById<ImageView>(R.id.imageView)?.requestLayout()

        // Load image.
        val assetURL = component.asset.assetURL().toString()
        // Resizing to the computed dimensions makes the decoded bitmap match the box sized above.
        Picasso.get().load(assetURL).resize(imageWidth, imageHeight).into(viewHolder.itemView.findViewById<ImageView>(R.id.imageView))

        // Action
        viewHolder.itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener {
            perform(viewHolder.itemView)
        }

        // Pulse with active task.
        val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
        pulseForTask(cardView)
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        // Only a ComponentActioned task naming this component's id pulses the card, from white to
        // the task's highlight colour or else the theme primary colour; Petram.config!! throws if
        // no config is set.
        Petram.assignments.activeTask?.let { activeTask: AssignmentTask ->
            when (activeTask.taskType) {
                AssignmentTaskType.ComponentActioned -> {
                    activeTask.taskData.componentId?.let { componentId: String ->
                        if (componentId == component.id) {
                            pulse(cardView, "#FFFFFF", activeTask.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun perform(view: View) {
        // Progress is reported before the link runs, so a component with no link still counts as
        // actioned.
        Petram.assignments.componentActioned(activity!!, component.id)
        component.link?.perform(context!!, activity!!, view, attribution, component)
    }
}
