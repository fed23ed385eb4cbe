/*
 * Retrofit endpoints to list the user's assignments and to replace one by ID, taking a body shaped
 * like AssignmentPayload.data() output.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface AssignmentService {

    @GET("/v2/user/assignments")
    fun assignments(): Call<AssignmentsAPIResponse>

    @PUT("/v2/user/assignments/{assignmentID}")
    fun updateAssignment(
        @Path("assignmentID") assignmentID: String,
        @Body payload: HashMap<String, Any>
    ): Call<AssignmentAPIResponse>
}
