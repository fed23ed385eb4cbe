/*
 * Buffers analytic events in memory and sends them in batches from flush, which is annotated for
 * the ON_STOP lifecycle event. The first flush merges events saved through Petram.storage ahead of
 * the in-memory ones. Each flush then snapshots and empties the buffer, sends the snapshot through
 * Petram.api, and retries once on error. A batch that fails twice goes back to the front of the
 * buffer and is persisted, while any success deletes the persisted copy.
 */
package com.dorvetor.petram

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvetor.petram.models.AnalyticEvent

class Analytics: LifecycleObserver {
    var events: ArrayList<AnalyticEvent> = arrayListOf()
    /**
     * Set after the first loadEvents so persisted events are merged into the buffer once per
     * instance; without it every flush would prepend the saved copy again.
     */
    var loaded: Boolean = false

    fun track(event: AnalyticEvent) {
        events.add(event)
    }

    private fun loadEvents(context: Context) {
        if (!loaded) {
            val savedEvents = Petram.storage.loadAnalyticEvents(context)
            this.events.addAll(0, savedEvents)
            loaded = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun flush() {
        val context = Petram.context ?: return;
        this.loadEvents(context)

        if (events.isEmpty()) {
            Log.d("PETRAM", "No analytic events found to flush, skipping")
            return;
        }
        // Snapshot then clear, so events tracked while the request is pending start a new batch
        // instead of being sent twice.
        val currentEvents = ArrayList(events)
        events.clear()
        Log.d("PETRAM", "Found " + currentEvents.size + " to flush, attempting to send")

        val ingestRequest = Petram.api.ingestAnalytics(currentEvents)
        ingestRequest.observe(
            ProcessLifecycleOwner.get()
        ) { response ->
            val error = response.error
            if (error != null) {
                Log.d("PETRAM", "Error flushing events: " + error)
                retry(context, currentEvents)
            } else {
                Log.d("PETRAM", "Events sent successfully, clearing saved events")
                Petram.storage.clearAnalyticEvents(context)
            }
        }
    }

    private fun retry(ctx: Context, failedEvents: ArrayList<AnalyticEvent>) {
        Log.d("PETRAM", "Retry flushing events in foreground: " + failedEvents.size)
        val ingestRequest = Petram.api.ingestAnalytics(failedEvents)
        ingestRequest.observe(ProcessLifecycleOwner.get()) { response ->
            val error = response.error
            if (error != null) {
                Log.d("PETRAM", "Error retry flushing events: " + error)
                // Index 0 keeps the failed batch ahead of events tracked since, so their order is
                // preserved at the next flush.
                events.addAll(0, failedEvents)
                Petram.storage.saveAnalyticEvents(ctx, failedEvents)
            } else {
                Log.d("PETRAM", "Events retry sent successfully, clearing saved events")
                Petram.storage.clearAnalyticEvents(ctx)
            }
        }
    }
}
