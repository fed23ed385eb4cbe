/*
 * Declares a Retrofit POST that sends a ForgotPayload body to the password-forgot path.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ForgotService {
    @POST("/v1/auth/user/password/forgot")
    fun forgot(@Body payload: ForgotPayload): Call<ForgotAPIResponse>
}
