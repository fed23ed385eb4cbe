/*
 * Shows one card as two HTML pages, front and back, inside a view flipper in a Groupie list row.
 * bind looks the card up by its card and template ids and loads both pages into web views. It
 * gives each web view a touch listener: a left or right swipe flips to the other face when the
 * card has a back, and a tap reports the component as actioned and may open the card detail
 * screen. The card view also pulses when the active assignment task targets this component.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.webkit.WebView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.components.CardComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class CardComponentItem(
    private val component: CardComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null,
    private var detail: Boolean = false
) :
    ComponentItem(component, context) {

    /**
     * Both web views are looked up again on every bind, so they always point at the views of the
     * row currently bound.
     */
    private var front: WebView? = null
    private var back: WebView? = null
    /**
     * Set in bind; flipCard, loadCardData and perform read it. They are only reached through
     * listeners attached after this is set.
     */
    private lateinit var card: Card

    override fun getLayout(): Int {
        return R.layout.component_card
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        val viewFlipper: ViewFlipper = viewHolder.itemView.findViewById(R.id.view_flipper)
        front = viewHolder.itemView.findViewById(R.id.frontWebview)
        back = viewHolder.itemView.findViewById(R.id.backWebview)

        front?.apply {
            isVerticalScrollBarEnabled = false
        }
        back?.apply {
            isVerticalScrollBarEnabled = false
        }

        // If no card is found, bind stops here: no pages load, no listeners attach and no pulse
        // runs.
        card = Petram.application?.cardFor(component.cardId, component.templateId) ?: return

        viewFlipper.setOutAnimation(context!!, android.R.anim.slide_out_right)
        viewFlipper.setInAnimation(context!!, android.R.anim.slide_in_left)

        // load the web data
        loadCardData()

        // add the touch listener
        front?.let{ addTouchListener(it, viewFlipper) }
        back?.let{ addTouchListener(it, viewFlipper) }

        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).also {
            pulseForTask(it)
        }
    }

    /**
     * Pulses only for a ComponentActioned task whose componentId equals this component's id; a
     * null componentId counts as no match.
     */
    private fun pulseForTask(cardView: MaterialCardView) {
        val task = Petram.assignments.activeTask ?: return
        if (task.taskType != AssignmentTaskType.ComponentActioned) { return }
        if (!(task.taskData.componentId?.equals(component.id) ?: false)) { return }
        // Uses the task's highlight color if it has one, otherwise the theme's primary color.
        val highlightColor = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor
        pulse(cardView, "#FFFFFF", highlightColor)
    }

    private fun addTouchListener(webview: WebView, viewFlipper: ViewFlipper) {
        webview.setOnTouchListener(object: OnSwipeClickTouchListener(context!!) {
            override fun onSwipeLeft(): Boolean {
                flipCard(viewFlipper)
                return super.onSwipeLeft()
            }

            override fun onSwipeRight(): Boolean {
                flipCard(viewFlipper)
                return super.onSwipeRight()
            }

            override fun onClicked(): Boolean {
                perform()
                return super.onClicked()
            }
        })
    }

    private fun loadCardData() {
        // The back page loads only when it is a non-empty string, so a blank back leaves the back
        // web view as it was.
        front?.loadDataWithBaseURL("", card.front, "text/html", "utf-8", "")
        card.back?.let {
            if (it.isNotEmpty()) {
                back?.loadDataWithBaseURL("", it, "text/html", "utf-8", "")
            }
        }
    }

    private fun flipCard(viewFlipper: ViewFlipper) {
        // hasBack may return null, which counts as no back, so a front-only card never flips. Both
        // pages are reloaded after each flip.
        if (card.hasBack() ?: false) {
            viewFlipper.showNext()
            loadCardData()
        }
    }

    private fun perform() {
        // The action is reported to assignments before the detail check, so a tap counts even on
        // the detail screen. Only the analytics event and the navigation are skipped there.
        Petram.assignments.componentActioned(activity!!, component.id)
        if (detail) {
            // dont navigate to detail if it's already there
            return
        }
        // The card and template ids are written into the attribution's metadata map before it is
        // passed to analytics and the router, so both receive them.
        attribution?.metadata?.put("card_id", card.cardId)
        attribution?.metadata?.put("template_id", card.templateId)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
        Petram.router.cardDetail(activity, card, attribution)
    }
}
