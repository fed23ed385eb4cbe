package com.dorvetor.petram

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dialog action that picks the onboarding path; standardOnboardingDisabled overrides
 * showStandardOnboardingPrompt, and the dialog argument is ignored.
 */
internal class OnboardAppUserCallback(private val showStandardOnboardingPrompt: Boolean, private val standardOnboardingDisabled: Boolean, private val router: Router, private val activity: Activity) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        if (showStandardOnboardingPrompt && !standardOnboardingDisabled) {
            // Launch standard onboarding prompt if configured to do so.
            router.standardOnboardingPrompt(activity)
        } else {
            // Otherwise, onboard the new user directly.
            router.onboardNewUser(activity)
        }
    }
}
