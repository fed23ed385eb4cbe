/*
 * Dialog callback that opens LoginActivity from the stored activity when invoked.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.Intent

import com.afollestad.materialdialogs.MaterialDialog
import com.dorvetor.petram.activities.LoginActivity

/**
 * The dialog argument is ignored; only the activity passed at construction is used.
 */
internal class OpenLoginCallback(private val activity: Activity?) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        val intent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(intent)
    }
}
