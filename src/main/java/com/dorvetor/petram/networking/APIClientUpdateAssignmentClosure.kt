/*
 * Maps a Retrofit assignment update call onto an AssignmentResponse in the given LiveData. Success
 * posts the body's assignment, and every other outcome posts updateAssignmentError.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientUpdateAssignmentClosure(private val completeResponse: MutableLiveData<AssignmentResponse>) : Callback<AssignmentAPIResponse> {
    override fun onFailure(call: Call<AssignmentAPIResponse>?, t: Throwable?) {
        val error = ErrorResponse.inflate("")
        completeResponse.value = AssignmentResponse(null, error.updateAssignmentError())
    }

    override fun onResponse(call: Call<AssignmentAPIResponse>, response: Response<AssignmentAPIResponse>) {
        val assignment = response.body()?.assignment
        if (assignment != null) {
            completeResponse.value = AssignmentResponse(assignment, null)
        } else {
            // A non-2xx reply has no body but may carry an errorBody, whose text goes to
            // ErrorResponse.inflate. A null errorBody passes null.
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            completeResponse.value = AssignmentResponse(null, error.updateAssignmentError())
        }
    }


}
