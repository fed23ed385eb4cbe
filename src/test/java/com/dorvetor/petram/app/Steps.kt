package com.dorvetor.petram.app

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvetor.petram.stubs.AppHost
import org.robolectric.RuntimeEnvironment

/** Steps shared by the tests of this package. */
internal object Steps {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The first value the live data delivers. */
    fun <T> await(data: LiveData<T>): T {
        // Live data only delivers while observed. The empty observer keeps it active for the wait.
        data.observeForever { }
        // A null answer counts as none and fails here with "no answer".
        check(AppHost.settle { data.value != null }) { "no answer" }
        return data.value!!
    }

    /** The whole app leaves the screen (the process lifecycle stops) while [block] runs, then comes back. */
    fun inBackground(block: () -> Unit) {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Raised to RESUMED first, so dropping to CREATED always fires the pause and stop events,
        // whatever state the process was in.
        process.currentState = Lifecycle.State.RESUMED
        process.currentState = Lifecycle.State.CREATED
        try {
            block()
        } finally {
            // Restored in finally, so a failing block doesn't leave later steps in the background.
            process.currentState = Lifecycle.State.RESUMED
        }
    }
}
