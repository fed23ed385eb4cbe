/*
 * Turns a Retrofit SSO token call into an SSOTokenResponse on the given LiveData. Only a body with
 * a non-null ssoToken counts as success. A failed call, a null body or a null token all post
 * ssoTokenError, and the server's error body is never read here.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientSsoTokenClosure(private val completeResponse: MutableLiveData<SSOTokenResponse>) : Callback<SSOTokenAPIResponse> {
    override fun onFailure(call: Call<SSOTokenAPIResponse>?, t: Throwable?) {
        val error = ErrorResponse.inflate("")
        completeResponse.value = SSOTokenResponse(null, error.ssoTokenError())
    }

    override fun onResponse(call: Call<SSOTokenAPIResponse>, response: Response<SSOTokenAPIResponse>) {
        val ssoTokenAPIResponse = response.body()
        val ssoTokenResponse = ssoTokenAPIResponse?.ssoToken
        if (ssoTokenResponse != null) {
            completeResponse.value = SSOTokenResponse(ssoTokenResponse, null)
        } else {
            val error = ErrorResponse.inflate("")
            completeResponse.value = SSOTokenResponse(null, error.ssoTokenError())
        }
    }


}
