/*
 * Exercises the hooks a host app plugs in: a Diagnostics implementation, an Integration registered
 * under an id, and the presigned-asset API call. Each test that installs a hook on Petram removes
 * it again in a finally block. These slots outlive the test, so even a failing assertion must not
 * leave the hook in place for later tests.
 */
package com.dorvetor.petram.app

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.models.Diagnostics
import com.dorvetor.petram.models.Integration
import com.dorvetor.petram.models.IntegrationResponse
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a host app hands in or calls: a crash reporter, an SSO integration, the presigned asset call. */
@RunWith(RobolectricTestRunner::class)
class HostHooksTest {
    @Test
    fun theCrashReporterHearsWhereTheAppIs() {
        AppHost.boot()
        val heard = mutableListOf<String>()
        // Records only the String and Boolean custom keys and the log lines; the other overloads
        // are left empty because the expected entries never use them.
        Petram.diagnostics = object : Diagnostics {
            override fun setUserId(identifier: String) {}
            override fun setCustomKey(key: String, value: String) { heard += "$key=$value" }
            override fun setCustomKey(key: String, value: Boolean) { heard += "$key=$value" }
            override fun setCustomKey(key: String, value: Double) {}
            override fun setCustomKey(key: String, value: Float) {}
            override fun setCustomKey(key: String, value: Int) {}
            override fun setCustomKey(key: String, value: Long) {}
            override fun log(message: String) { heard += message }
        }
        try {
            AppHost.launch()
        } finally {
            Petram.diagnostics = null
        }
        // Keys are recorded as key=value. page_id=home and user_id=public come through the String
        // overload, and logged_in=false through the Boolean one.
        assertTrue(heard.containsAll(listOf("Showing splash activity", "Petram.load called", "Showing page activity home",
            "page_id=home", "logged_in=false", "user_id=public")))
    }

    @Test
    fun aRegisteredIntegrationTakesOverItsSsoLinkUntilLogout() {
        AppHost.boot()
        val handedOver = mutableListOf<Any?>()
        var loggedOut = false
        Petram.register(object : Integration {
            override val id = "payroll"
            // Returns the intent for the app to start, and records the username handed in so the
            // test can check which account opened the link.
            override fun perform(activity: Activity, data: HashMap<String, Any>) =
                MutableLiveData(IntegrationResponse(Intent("com.example.payroll.OPEN"), null)).also { handedOver += data["username"] }
            override fun logout() { loggedOut = true }
        })
        try {
            val home = signIn()
            row(home, "Payslips").findViewById<View>(R.id.cardView).performClick()
            // The link asks for the password in a dialog first, and the integration is expected to
            // run once that dialog is confirmed.
            val password = ShadowDialog.getLatestDialog() as MaterialDialog
            password.getInputField().setText("Engine1843")
            password.getActionButton(WhichButton.POSITIVE).performClick()
            assertTrue(AppHost.settle { shadowOf(home).peekNextStartedActivity()?.action == "com.example.payroll.OPEN" })
            assertEquals(listOf("ada"), handedOver)

            // Logging out must reach the registered integration's logout, which shows here as the
            // flag.
            Petram.logout(home)
            assertTrue(AppHost.settle { loggedOut })
        } finally {
            Petram.integrations.remove("payroll")
        }
    }

    @Test
    fun aPrivateAssetIsHandedOutWithASignedUrl() {
        AppHost.boot()
        AppHost.launch()
        // await observes the live data until it holds a value. The signed URL must then be the
        // plain URL followed by a signature query.
        val asset = Steps.await(Petram.api.getPresignedAsset(app, "a-team")).asset!!
        assertTrue(asset.presignedUrl.startsWith("${asset.url}?signature="))
    }
}
