/*
 * Application subclass that attaches the shared analytics observer to the process lifecycle and
 * registers the azure package's authentication provider with a null argument.
 */
package com.dorvetor.petram

import android.app.Application

import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvetor.petram.azure.AuthenticationProvider

class PetramApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        ProcessLifecycleOwner.get().lifecycle.addObserver(Petram.analytics)
        AuthenticationProvider.register(null)
    }
}
