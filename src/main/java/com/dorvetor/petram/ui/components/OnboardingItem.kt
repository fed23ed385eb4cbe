/*
 * Shows an onboarding component as two buttons, one to onboard and one to log in, with colors and
 * labels from the component and fallbacks to the app theme. bind needs Petram.config to be set
 * already. It tints both buttons, picks black or white text by luminance, and attaches click
 * listeners. Each click stamps a subType on the shared attribution, tracks a componentActioned
 * event, then records the action and routes through onboard or login. The onboard button is hidden
 * when the authentication provider reports itself as exclusive.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.OnboardingComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class OnboardingItem(
        private val component: OnboardingComponent,
        private var context: Context?,
        private var activity: FragmentActivity?,
        val attribution: Attribution? = null
) : ComponentItem(component, context) {

    override fun getLayout(): Int {
        return R.layout.component_onboarding
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val config = Petram.config!!

        // The component's own color wins over the theme's secondary color. Both are hex strings
        // for Color.parseColor, which throws IllegalArgumentException on a malformed value.
        val secondaryColor = component.onboardingButtonColor ?: config.theme.secondaryColor

        val onboardButton = viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton)
        // The first matching state set wins. A button in state_active gets white, and the empty
        // set matches every other state, so the secondary color applies there.
        onboardButton.setBackgroundTintList(
                ColorStateList(
                        arrayOf(
                                intArrayOf(
                                        android.R.attr.state_active
                                ),
                                intArrayOf()
                        ),
                        intArrayOf(
                                Color.WHITE,
                                Color.parseColor(secondaryColor)
                        )
                )
        )
        viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton)?.setTextColor(
                Color.parseColor(
                        secondaryColor
                )
        )

        // Luminance above 0.65 counts as light and gets black text; otherwise the text is white.
        // For example, #FFFFFF has luminance 1.0 and gets black text, while #000000 has 0.0 and
        // gets white.
        if (ColorUtils.calculateLuminance(Color.parseColor(secondaryColor)) > 0.65) {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton)
                    ?.setTextColor(
                            Color.BLACK
                    )
        } else {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton)
                    ?.setTextColor(
                            Color.WHITE
                    )
        }

        // With no login color given, the background falls back to white, and the check below then
        // gives it black text.
        val loginButtonColor = component.loginButtonColor ?: "#FFFFFF"

        if (ColorUtils.calculateLuminance(Color.parseColor(loginButtonColor)) > 0.65) {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton)
                    ?.setTextColor(
                            Color.BLACK
                    )
        } else {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton)
                    ?.setTextColor(
                            Color.WHITE
                    )
        }

        viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton)
                .setBackgroundTintList(
                        ColorStateList(
                                arrayOf(
                                        intArrayOf(
                                                android.R.attr.state_active
                                        ),
                                        intArrayOf()
                                ),
                                intArrayOf(
                                        Color.WHITE,
                                        Color.parseColor(loginButtonColor)
                                )
                        )
                )
        // Labels change only when the component supplies text; otherwise the text from the layout
        // stays.
        component.onboardingButtonText?.let {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton)
                    .setText(it)
        }
        component.loginButtonText?.let {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton)
                    .setText(it)
        }
        viewHolder.itemView.findViewById<MaterialButton>(R.id.loginButton).setOnClickListener {
            // This changes the caller's Attribution object in place, so the subType stays set
            // after the event is tracked.
            attribution?.subType = "LOGIN_BUTTON"
            Petram.analytics.track(
                    AnalyticEvent.componentActioned(
                            context!!,
                            component,
                            attribution
                    )
            )
            login()
        }
        viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton).setOnClickListener {
            attribution?.subType = "ONBOARD_BUTTON"
            Petram.analytics.track(
                    AnalyticEvent.componentActioned(
                            context!!,
                            component,
                            attribution
                    )
            )
            onboard()
        }
        // Only a true result hides the button; a null provider or false leaves it visible.
        if (Petram.authenticationProvider?.exclusive() == true) {
            viewHolder.itemView.findViewById<MaterialButton>(R.id.onboardButton).visibility =
                    View.GONE
        }
    }

    private fun onboard() {
        // The action is recorded before routing. The `!!` throws if the item was built with a null
        // activity.
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.router.onboarding(activity)
    }

    private fun login() {
        Petram.assignments.componentActioned(activity!!, component.id)
        // This mirrors onboard: the same assignment record, then the login route instead of
        // onboarding.
        Petram.router.login(activity)
    }
}
