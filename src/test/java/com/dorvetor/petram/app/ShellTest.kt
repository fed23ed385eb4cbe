/*
 * Covers app-wide behaviour around the pages: analytics sent on backgrounding, host callbacks,
 * recovery from a failed load, switching client and shake-to-reload. Tests that restart the app
 * follow the splash on to the page screen. Those that stop the server start it again on port 8787
 * before expecting success.
 */
package com.dorvetor.petram.app

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @Test
    fun goingToTheBackgroundSendsTheLaunchEvents() {
        val server = AppHost.boot()
        AppHost.launch()
        // Moving the process lifecycle to CREATED is what sends the launch and page-view events,
        // so the wait runs inside the block.
        Steps.inBackground {
            assertTrue(AppHost.settle {
                server.analyticsEvents.map { it.get("event_type")?.asString }.containsAll(listOf("APP_LAUNCHED", "PAGE_VIEWED"))
            })
        }
    }

    @Test
    fun hostCallbacksRunWithTheLoadedConfig() {
        AppHost.boot()
        val seen = mutableListOf<String?>()
        // Callbacks live in a shared map keyed by name, and each one receives the loaded config.
        // The host entry is removed in finally so it cannot fire in later tests.
        Petram.callbacks["host"] = { _, config -> seen += config?.clientId }
        try {
            AppHost.launch()
        } finally {
            Petram.callbacks.remove("host")
        }
        assertEquals(listOf("petram-demo"), seen)
    }

    @Test
    fun aFailedLoadOffersAReloadThatReachesHome() {
        // The server is down before the splash starts, so loading fails and the splash offers
        // Reload instead of moving on.
        val server = AppHost.boot().apply { stop() }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(AppHost.settle { AppHost.texts(splash).containsAll(listOf(app.getString(R.string.message_loadApp), "Reload")) })

        server.start(8787)
        splash.findViewById<View>(R.id.btn_action).performClick()
        val home = AppHost.follow(splash)
        assertTrue(AppHost.settle { AppHost.texts(home).contains("Log in") })
    }

    @Test
    fun aReloadForAnotherClientRestartsTheAppWithIt() {
        AppHost.boot()
        val home = AppHost.launch()
        // Reloading for another client id goes back through the splash, after which clientID must
        // read the new id.
        Petram.router.reload(home, "acme")
        val splash = AppHost.follow(home)
        assertTrue(AppHost.follow(splash) is PageActivity)
        assertEquals("acme", Petram.clientID)
    }

    @Test
    fun shakingAPageReloadsTheApp() {
        AppHost.boot()
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val home = AppHost.launch()
        // Sends one accelerometer reading with the z axis at g times standard gravity. 1f is about
        // 9.8 m/s², a device at rest, and 3f is about 29.4.
        fun move(g: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1)
                .setValues(floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)).build()
        )

        move(1f)
        // At rest nothing may be started; the three-g reading is expected to count as a shake.
        assertNull(shadowOf(home).nextStartedActivity)
        move(3f)
        val splash = AppHost.follow(home)
        assertTrue(splash is SplashActivity && AppHost.follow(splash) is PageActivity)
    }
}
