/*
 * Delivers user tags from a dynamic-tags call, which returns the general APIResponse, as a
 * UserTagsResponse in the given LiveData with either the tags or an error.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientGetDynamicTagsClosure (private val completeResponse:MutableLiveData<UserTagsResponse>) : Callback<APIResponse> {

    override fun onFailure(call: Call<APIResponse>, t: Throwable) {
        val errorResponse = ErrorResponse.inflate("")
        completeResponse.value = UserTagsResponse(null, errorResponse.performActionError())
    }

    override fun onResponse(call: Call<APIResponse>, response: Response<APIResponse>) {
        // A non-2xx reply and a body lacking userTags both give the same error, and the error body
        // is not read.
        val userTags = response.body()?.userTags
        if (userTags != null) {
            completeResponse.value = UserTagsResponse(userTags, null)
        } else {
            val errorResponse = ErrorResponse.inflate("")
            completeResponse.value = UserTagsResponse(null, errorResponse.performActionError())
        }
    }
}
