/*
 * Turns the result of an action request into an ActionResponse on the given LiveData, carrying the
 * first action completion on success.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientPerformActionClosure(private val completeResponse: MutableLiveData<ActionResponse>) :
    Callback<ActionAPIResponse> {

    /**
     * Every failure path builds its error the same way, by inflating an empty string and taking
     * performActionError. This holds whether the call failed, the body was missing or the body
     * held no completions.
     */
    override fun onFailure(call: Call<ActionAPIResponse>, t: Throwable) {
        val response = ErrorResponse.inflate("")
        completeResponse.value = ActionResponse(completion = null, error = response.performActionError())
    }

    override fun onResponse(call: Call<ActionAPIResponse>, response: Response<ActionAPIResponse>) {
        response.body()?.let { it ->
            it.actionCompletions?.firstOrNull()?.let { actionCompletion ->
                completeResponse.value = ActionResponse(completion = actionCompletion, error = null)
            } ?: run {
                val error = ErrorResponse.inflate("")
                completeResponse.value = ActionResponse(completion = null, error = error.performActionError())
            }
        } ?: run {
            // Inflate error and return
            val error = ErrorResponse.inflate("")
            completeResponse.value = ActionResponse(completion = null, error = error.performActionError())
        }
    }
}
