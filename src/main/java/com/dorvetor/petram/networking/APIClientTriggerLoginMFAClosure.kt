/*
 * Reports the result of triggering MFA during login as a LoginTriggerMFAResponse. The LiveData is
 * read from an AtomicReference that must hold a value whenever a callback runs. Success means a
 * non-empty mfaResponse list, and its first entry is posted.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientTriggerLoginMFAClosure(private val mfaResponse: AtomicReference<MutableLiveData<LoginTriggerMFAResponse>?>,
                              private val context: Context) :
    Callback<LoginTriggerMFAAPIResponse> {
    override fun onFailure(call: Call<LoginTriggerMFAAPIResponse>?, t: Throwable?) {
        // Transport failures use a localized string resource instead of ErrorResponse, which is
        // why this class needs the Context.
        val errorString = context.resources.getString(R.string.error_failMFATrigger)
        mfaResponse.get()!!.value = LoginTriggerMFAResponse(null, Error.unknown(errorString))
    }

    override fun onResponse(call: Call<LoginTriggerMFAAPIResponse>, response: Response<LoginTriggerMFAAPIResponse>) {
        val body = response.body()
        if (body != null && body.mfaResponse.isNotEmpty()) {
            mfaResponse.get()!!.value = LoginTriggerMFAResponse(body.mfaResponse.first(), null)
        } else {
            // A null body and an empty mfaResponse list both land here and are mapped with
            // loginError.
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            mfaResponse.get()!!.value = LoginTriggerMFAResponse(null, errorResponse.loginError())
        }
    }
}
