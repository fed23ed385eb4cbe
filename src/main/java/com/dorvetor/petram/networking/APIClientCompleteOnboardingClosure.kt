/*
 * Reports whether onboarding completed by posting a CompleteOnboardingResponse to the given
 * LiveData, with a null error only when the server answers HTTP 200.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientCompleteOnboardingClosure (private val completeResponse:MutableLiveData<CompleteOnboardingResponse>) :
    Callback<CompleteOnboardingAPIResponse> {

    override fun onFailure(call: Call<CompleteOnboardingAPIResponse>, t: Throwable) {
        // A transport failure has no response body to parse.
        val errorResponse = ErrorResponse.inflate("")
        completeResponse.value = CompleteOnboardingResponse(errorResponse.completeOnboardingError())
    }

    override fun onResponse(
        call: Call<CompleteOnboardingAPIResponse>,
        response: Response<CompleteOnboardingAPIResponse>,
    ) {
        when (response.code()) {
            // Only exactly 200 counts as success, so another 2xx code such as 204 falls into the
            // error branch.
            200 -> this.completeResponse.value = CompleteOnboardingResponse(null)
            else -> {
                val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
                completeResponse.value = CompleteOnboardingResponse(errorResponse.completeOnboardingError())
            }
        }
    }
}
