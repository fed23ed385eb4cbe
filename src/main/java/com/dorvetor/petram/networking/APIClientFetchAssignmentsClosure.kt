/*
 * Turns the outcome of a Retrofit assignments call into an AssignmentsResponse on the LiveData,
 * holding either the assignments or an error, not both.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientFetchAssignmentsClosure (private val completeResponse:MutableLiveData<AssignmentsResponse>) :
    Callback<AssignmentsAPIResponse> {

    override fun onFailure(call: Call<AssignmentsAPIResponse>, t: Throwable) {
        val errorResponse = ErrorResponse.inflate("")
        // Setting value directly needs the main thread, which is where Retrofit delivers enqueue
        // callbacks on Android.
        completeResponse.value = AssignmentsResponse(null, errorResponse.assignmentsError())
    }

    override fun onResponse(
        call: Call<AssignmentsAPIResponse>,
        response: Response<AssignmentsAPIResponse>,
    ) {
        val assignments = response.body()?.assignments
        // A non-2xx response has no body, so it takes the error branch, just as a null assignments
        // field does.
        if (assignments != null) {
            completeResponse.value = AssignmentsResponse(assignments, null)
        } else {
            // errorBody() may itself be null, in which case inflate receives null.
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            completeResponse.value = AssignmentsResponse(null, errorResponse.assignmentsError())
        }
    }
}
