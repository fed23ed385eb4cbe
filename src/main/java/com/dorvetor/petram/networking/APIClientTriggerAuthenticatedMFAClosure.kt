/*
 * Reports the result of triggering MFA for a signed-in user as a TriggerMFAResponse. The LiveData
 * is read from an AtomicReference on every callback. It must still be set when Retrofit answers,
 * or get()!! throws NullPointerException.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientTriggerAuthenticatedMFAClosure(private val triggerResponse: AtomicReference<MutableLiveData<TriggerMFAResponse>?>) : Callback<TriggerMFAAPIResponse>{
    override fun onFailure(call: Call<TriggerMFAAPIResponse>?, t: Throwable?) {
        val response = ErrorResponse.inflate("")
        triggerResponse.get()!!.value = TriggerMFAResponse(null, response.triggerMFAError())
    }

    override fun onResponse(call: Call<TriggerMFAAPIResponse>, response: Response<TriggerMFAAPIResponse>) {
        val triggerMFAAPIResponse = response.body()
        if (triggerMFAAPIResponse != null) {
            // Only the first mfaResponse entry is used, and an empty list falls through to the
            // error branch.
            val mfaResponse = triggerMFAAPIResponse.mfaResponse.firstOrNull()
            if (mfaResponse != null) {
                triggerResponse.get()!!.value = TriggerMFAResponse(mfaResponse, null)
            } else {
                // A 2xx reply normally has no errorBody, so this branch usually passes null to
                // ErrorResponse.inflate.
                val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
                triggerResponse.get()!!.value = TriggerMFAResponse(null, errorResponse.triggerMFAError())
            }

        } else {
            // Non-2xx replies carry their text in errorBody. string() consumes that stream, so it
            // can be read only once per response.
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            triggerResponse.get()!!.value = TriggerMFAResponse(null, errorResponse.triggerMFAError())
        }
    }
}
