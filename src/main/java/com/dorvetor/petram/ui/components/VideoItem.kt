/*
 * Binds a card that plays a component's video inside a WebView. It loads the component's embed URL
 * with JavaScript and DOM storage enabled. It also tints the loading indicator with the theme's
 * secondary colour. After binding, the card pulses when the active assignment task asks for this
 * component to be actioned.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.components.VideoComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class VideoItem(private val component: VideoComponent, private var context: Context?, private var activity: FragmentActivity?): ComponentItem(component, context) {
    override fun getLayout(): Int {
        return R.layout.component_video
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        // A transparent page background lets the card's colour show around the embedded player.
        viewHolder.itemView.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        val primaryColor = Color.parseColor(Petram.config!!.theme.secondaryColor)
        // MULTIPLY tints the spinner's drawable with the theme colour. An unparseable colour
        // string throws here.
        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressIndicator).indeterminateDrawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY)
        viewHolder.itemView.findViewById<WebView>(R.id.webView)?.let { youTubePlayerView ->
            youTubePlayerView.webChromeClient = WebChromeClient()
            youTubePlayerView.settings?.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                domStorageEnabled = true
            }

            // The URL is loaded on every bind, so a recycled or rebound row reloads the player
            // from the start.
            youTubePlayerView.loadUrl(component.embedURL().toString())
        }

        val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
        pulseForTask(cardView)
    }

    /**
     * Pulses only when three things hold: there is an active task, its type is ComponentActioned,
     * and its componentId equals this component's id. A null componentId skips the pulse. The
     * return inside let exits the whole function. The highlight colour is the task's own colour
     * or, failing that, the theme primary colour, and the pulse starts from white.
     */
    private fun pulseForTask(cardView: MaterialCardView) {
        if (Petram.assignments.activeTask == null) { return }

        Petram.assignments.activeTask?.apply {
            if (taskType == AssignmentTaskType.ComponentActioned) {
                taskData.componentId?.let { componentId ->
                    if (componentId != component.id)
                        return
                    val highlightColor = taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor
                    pulse(cardView, "#FFFFFF", highlightColor)
                }
            }
        }
    }
}
