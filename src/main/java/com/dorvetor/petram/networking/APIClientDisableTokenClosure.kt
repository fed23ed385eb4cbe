/*
 * Posts a MessagingResponse for a token-disabling call to the given LiveData, with a null error
 * only on HTTP 200 and an error built through ErrorResponse otherwise.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientDisableTokenClosure (private val completeResponse:MutableLiveData<MessagingResponse>) : Callback<MessagingAPIResponse> {

    override fun onFailure(call: Call<MessagingAPIResponse>, t: Throwable) {
        val errorResponse = ErrorResponse.inflate("")
        completeResponse.value = MessagingResponse(errorResponse.messagingError())
    }

    override fun onResponse(
        call: Call<MessagingAPIResponse>,
        response: Response<MessagingAPIResponse>,
    ) {
        when (response.code()) {
            200 -> this.completeResponse.value = MessagingResponse(null)
            else -> {
                // errorBody() can be null, and then inflate receives null rather than text.
                val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
                completeResponse.value = MessagingResponse(errorResponse.messagingError())
            }
        }
    }
}
