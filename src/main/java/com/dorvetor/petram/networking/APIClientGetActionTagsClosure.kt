/*
 * Delivers the user tags from an action-tags call as an ActionTagsResponse in the given LiveData,
 * holding either the tags or an error.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientGetActionTagsClosure (private val completeResponse:MutableLiveData<ActionTagsResponse>) : Callback<ActionTagsAPIResponse> {

    override fun onFailure(call: Call<ActionTagsAPIResponse>, t: Throwable) {
        val errorResponse = ErrorResponse.inflate("")
        completeResponse.value = ActionTagsResponse(null, errorResponse.performActionError())
    }

    override fun onResponse(call: Call<ActionTagsAPIResponse>, response: Response<ActionTagsAPIResponse>) {
        // A null body from a non-2xx reply and a body without userTags lead to the same error, and
        // the server's errorBody is never read here.
        val userTags = response.body()?.userTags
        if (userTags != null) {
            completeResponse.value = ActionTagsResponse(userTags, null)
        } else {
            val errorResponse = ErrorResponse.inflate("")
            completeResponse.value = ActionTagsResponse(null, errorResponse.performActionError())
        }
    }
}
