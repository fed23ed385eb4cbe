/*
 * Drives the settings screen under Robolectric, with each test calling AppHost.boot and then
 * reaching settings either signed in or from a plain launch. Assertions read the visible texts,
 * the snackbar, stored values and the server object that boot returns, so a password change is
 * proven by signing in again and not only by its message. The changePassword helper opens the
 * dialog from the "Change password" row and fills it. The language, preference and push tests
 * follow each started activity with AppHost.follow to check where navigation leads.
 */
package com.dorvetor.petram.account

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.DynamicTagActivity
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.row
import com.dorvetor.petram.signIn
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Puts the same new value in both the new and confirm fields, then presses the positive
     * button, so a mismatched confirmation cannot be tested through this helper.
     */
    private fun changePassword(screen: Activity, current: String, new: String) {
        screen.tapText("Change password")
        val form = dialog()
        for ((id, text) in listOf(R.id.input_old_password_edit to current, R.id.input_new_password_edit to new, R.id.input_confirm_password_edit to new)) {
            form.getCustomView().findViewById<android.widget.EditText>(id).setText(text)
        }
        form.press(WhichButton.POSITIVE)
    }

    @Test
    fun settingsShowTheAccountApplicationLanguageAndLogoutSections() {
        AppHost.boot()
        // When signed in, the account row shows the full name followed by the username in
        // parentheses, next to the fixed legal, preference, language and logout rows.
        val shown = AppHost.texts(settings(signIn("ada", "Engine1843")))
        assertTrue(shown.containsAll(listOf("Ada Lovelace (ada)", "Change password", "Set up two-factor authentication",
            "Terms of use", "Privacy policy", "Communication Preferences", "English", "Español", "Log Out")))
    }

    @Test
    fun loggedOutSettingsShowNoAccountRows() {
        AppHost.boot()
        val shown = AppHost.texts(settings(AppHost.launch()))
        assertTrue(shown.containsAll(listOf("Terms of use", "Privacy policy", "English", "Español")))
        // For a visitor, rows that need an account must not appear among the visible texts at all.
        assertFalse(shown.any { it in listOf("Change password", "Communication Preferences", "Log Out") })
    }

    @Test
    fun choosingALanguageStoresItAndReloads() {
        AppHost.boot()
        val screen = settings(AppHost.launch())
        screen.tapText("Español")
        val confirm = dialog()
        assertTrue(confirm.texts().contains("Change the app language to Español?"))
        confirm.press(WhichButton.POSITIVE)
        // The choice is read back from storage rather than from the screen. The followed activity
        // being the splash shows that the app restarts to apply it.
        assertEquals("es", Petram.storage.currentLocaleCode(RuntimeEnvironment.getApplication()))
        assertTrue(AppHost.follow(screen) is SplashActivity)
    }

    @Test
    fun changingThePasswordTakesEffectOnTheServer() {
        AppHost.boot()
        val screen = settings(signIn("ada", "Engine1843"))
        changePassword(screen, "Engine1843", "Analytical1842")
        assertEquals("Your password has been changed", snackbar(screen))
        // passwordWorks asks again with the new password, so this proves the server accepted the
        // change, not just that a message appeared.
        assertTrue(passwordWorks("ada", "Analytical1842"))
    }

    @Test
    fun aWrongCurrentPasswordIsRefused() {
        AppHost.boot()
        val screen = settings(signIn("ada", "Engine1843"))
        changePassword(screen, "Engine1842", "Analytical1842")
        assertEquals("Unauthorized. Current password invalid.", snackbar(screen))
        assertTrue(passwordWorks("ada", "Engine1843"))
    }

    @Test
    fun communicationPreferencesSaveTheToggledTopics() {
        val standIn = AppHost.boot()
        val screen = settings(signIn("ada", "Engine1843"))
        // This baseline is taken before the preferences screen opens, and the final check compares
        // against it.
        val processObservers = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).observerCount
        screen.tapText("Communication Preferences")
        val prefs = AppHost.follow(screen)
        assertTrue(prefs is DynamicTagActivity)
        // The topics arrive asynchronously, so the test waits until one is shown before reading
        // the whole list.
        AppHost.settle { AppHost.texts(prefs).contains("Events") }
        assertTrue(AppHost.texts(prefs).containsAll(listOf("Company news", "Events", "Benefits updates")))
        prefs.tapText("Events")
        prefs.tap(R.id.submitButton)
        AppHost.settle { prefs.isFinishing }
        // Only "Events" was tapped, and the result is recorded under the user's id. News is
        // expected true and benefits false.
        assertEquals(mapOf("tag-news" to true, "tag-events" to true, "tag-benefits" to false), standIn.tagSubscriptions["u-ada"])
        // the screen's requests answer to the screen, and keep nothing of it once it is gone
        assertEquals(processObservers, (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun pushSettingsOpenTheSystemNotificationSettingsOfTheApp() {
        AppHost.boot()
        val home = AppHost.launch()
        row(home, "Get shift alerts").findViewById<View>(R.id.cardView).performClick()
        // The row refuses its action and offers a shortcut to the settings in the snackbar
        // instead.
        assertEquals("This action requires you to enabled push notifications. Tap here to open settings.", snackbar(home))
        home.tapText("Open Settings")
        val opened: Intent = shadowOf(home).nextStartedActivity
        // The started intent must open the system's per-app notification page and name this app's
        // package through EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("com.dorvetor.petram", opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
