/*
 * Declares Retrofit calls that post an MFAPayload to obtain a login token and ask the server to
 * trigger a two-factor code.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {
    @POST("/v1/auth/user/token")
    fun login(@Body payload: MFAPayload = MFAPayload(null)): Call<LoginAPIResponse>

    @POST("/v1/auth/user/mfa/trigger")
    fun triggerMFA(): Call<LoginTriggerMFAAPIResponse>
}
