/*
 * Maps the reply to an onboarding lookup onto one LookupResponse set on the given LiveData, with
 * either the first onboarding user or an error.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientOnboardingLookupClosure(private val lookupResponse: MutableLiveData<LookupResponse>, private val context: Context) :
    Callback<LookupAPIResponse> {

    override fun onFailure(call: Call<LookupAPIResponse>, t: Throwable) {
        // This runs when no HTTP reply arrived, and it reuses the generic lookup message.
        lookupResponse.value = LookupResponse(preliminaryUser = null, error = Error.unknown(context.resources.getString(R.string.error_wrongLookup)))
    }

    override fun onResponse(call: Call<LookupAPIResponse>, response: Response<LookupAPIResponse>) {
        response.body()?.let {
            // Only the first user is taken, so an empty list falls through to the body's own error
            // field.
            it.onboardingUsers.firstOrNull()?.let { onboardingUser ->
                lookupResponse.value = LookupResponse(preliminaryUser = onboardingUser, error = null)
            } ?: run {
                it.error?.let { apiError ->
                    // Wrap the body's error and return
                    val error = ErrorResponse(apiError)
                    lookupResponse.value = LookupResponse(preliminaryUser = null,  error = error.onboardingError())
                } ?: run {
                    // A body with no users and no error still reports the generic lookup message.
                    lookupResponse.value = LookupResponse(preliminaryUser = null,  error = Error.unknown(context.resources.getString(R.string.error_wrongLookup)))
                }
            }
        } ?: run {
            // Inflate error and return
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            // A non-success reply has no typed body, so its raw error text is parsed and mapped to
            // an onboarding error.
            lookupResponse.value = LookupResponse(preliminaryUser = null,  error = error.onboardingError())
        }
    }
}
