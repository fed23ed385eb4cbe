package com.dorvetor.petram

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import com.dorvetor.petram.models.AuthenticationProvider

internal class RouterLoginChoicesClosure1x5x1(private val provider: AuthenticationProvider, private val activity: Activity) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        provider.present(activity)
    }
}
