/*
 * Boots with a force_update entry whose minimum version is 2.0.0. It checks that the splash shows
 * the out-of-date message with that version, and that its action button opens the store listing
 * for the app's package. Because config is a static field, reflection clears it around each test
 * so that every test starts without one.
 */
package com.dorvetor.petram.app

import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.stubs.AppHost
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForceUpdateTest {
    // Petram.config is set once per process; each test is a new install, so it starts without one.
    @Before @After
    fun newProcess() {
        // The field is static, so null is passed as the instance. Clearing it both before and
        // after keeps a config loaded by this or any other test from carrying over.
        Petram::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun anOutdatedAppOnlyOffersTheUpdate() {
        AppHost.boot { it.add("force_update", JsonParser.parseString("""{"android_minimum_version": "2.0.0"}""")) }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(AppHost.settle { AppHost.texts(splash).contains(app.getString(R.string.message_appOutOfDate, "2.0.0")) })
        splash.findViewById<View>(R.id.btn_action).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvetor.petram", shadowOf(splash).nextStartedActivity.dataString)
    }
}
