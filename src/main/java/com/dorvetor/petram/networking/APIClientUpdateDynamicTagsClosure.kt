/*
 * Reports whether a dynamic tags update succeeded through an UpdateTagsResponse whose only
 * argument is an error, where null means success.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientUpdateDynamicTagsClosure(private val completeResponse: MutableLiveData<UpdateTagsResponse>) : Callback<APIResponse> {
    override fun onFailure(call: Call<APIResponse>?, t: Throwable?) {
        val error = ErrorResponse.inflate("")
        completeResponse.value = UpdateTagsResponse(error.updateTagsError())
    }

    override fun onResponse(call: Call<APIResponse>, response: Response<APIResponse>) {
        // Only status 200 counts as success. Any other code, including other 2xx codes, posts
        // updateTagsError without reading the body.
        if (response.code() == 200) {
            completeResponse.value = UpdateTagsResponse(null)
        } else {
            val error = ErrorResponse.inflate("")
            completeResponse.value = UpdateTagsResponse(error.updateTagsError())
        }
    }


}
