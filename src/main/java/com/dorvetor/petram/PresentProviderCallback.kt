/*
 * Dialog callback that hands its stored activity to the given authentication provider's present
 * method; the dialog goes unused.
 */
package com.dorvetor.petram

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import com.dorvetor.petram.models.AuthenticationProvider

internal class PresentProviderCallback(private val provider: AuthenticationProvider, private val activity: Activity) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        provider.present(activity)
    }
}
