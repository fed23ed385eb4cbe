/*
 * Checks the offline queue for analytics. With the server stopped, backgrounding the app stores
 * events locally. Once the server is restarted, the next backgrounding delivers them and empties
 * the queue. saved lists the event types held in storage.
 */
package com.dorvetor.petram.app

import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.row
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private fun saved() = Petram.storage.loadAnalyticEvents(app).map { it.payload["event_type"] }

    @Test
    fun eventsThatCannotBeSentAreKeptAndSentNextTime() {
        val server = AppHost.boot()
        val home = AppHost.launch()
        // Stopping the server first makes the send, triggered by the empty background step, fail,
        // so APP_LAUNCHED must land in storage.
        server.stop()
        Steps.inBackground { }
        assertTrue(AppHost.settle { saved().contains("APP_LAUNCHED") })
        row(home, "Your benefits").findViewById<View>(R.id.cardView).performClick()
        Steps.inBackground { }
        assertTrue(AppHost.settle { saved().containsAll(listOf("APP_LAUNCHED", "COMPONENT_ACTIONED")) })

        server.start(8787)
        Steps.inBackground {
            assertTrue(AppHost.settle { server.analyticsEvents.any { it.get("event_type").asString == "COMPONENT_ACTIONED" } })
        }
        assertTrue(AppHost.settle { saved().isEmpty() })
    }
}
