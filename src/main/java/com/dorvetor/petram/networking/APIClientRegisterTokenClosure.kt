/*
 * Reports whether registering a messaging token succeeded by posting a MessagingResponse whose
 * error is null only for HTTP 200.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientRegisterTokenClosure(private val completeResponse: MutableLiveData<MessagingResponse>) :
    Callback<MessagingAPIResponse> {

    /**
     * A transport failure has no server body, so the messaging error is built from an empty
     * string. Non-200 responses instead parse their error body.
     */
    override fun onFailure(call: Call<MessagingAPIResponse>, t: Throwable) {
        val response = ErrorResponse.inflate("")
        completeResponse.value = MessagingResponse(error = response.messagingError())
    }

    override fun onResponse(call: Call<MessagingAPIResponse>, response: Response<MessagingAPIResponse>) {
        if(response.code() == 200) {
            completeResponse.value = MessagingResponse(error = null)
        } else {
            // Inflate error and return
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            completeResponse.value = MessagingResponse(error = error.messagingError())
        }
    }
}
