/*
 * Turns a Retrofit SSO perform call into an SSOPerformResponse on the given LiveData. The body's
 * data field is the success value. A transport failure, a missing body and missing data all post
 * the same ssoTokenError, so callers cannot tell those cases apart.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientSsoPerformClosure(private val completeResponse: MutableLiveData<SSOPerformResponse>) : Callback<SSOPerformAPIResponse> {
    override fun onFailure(call: Call<SSOPerformAPIResponse>?, t: Throwable?) {
        val error = ErrorResponse.inflate("")
        completeResponse.value = SSOPerformResponse(null, error.ssoTokenError())
    }

    override fun onResponse(call: Call<SSOPerformAPIResponse>, response: Response<SSOPerformAPIResponse>) {
        val ssoPerformAPIResponse = response.body()
        val ssoPerformResponse = ssoPerformAPIResponse?.data
        if (ssoPerformResponse != null) {
            completeResponse.value = SSOPerformResponse(ssoPerformResponse, null)
        } else {
            val error = ErrorResponse.inflate("")
            completeResponse.value = SSOPerformResponse(null, error.ssoTokenError())
        }
    }


}
