/*
 * Retrofit calls that start and then check multi-factor authentication for the signed-in user.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MFAService {
    @POST("/v1/user/mfa/trigger")
    fun triggerAuthenticated(): Call<TriggerMFAAPIResponse>

    @POST("/v1/user/mfa/verify")
    fun verifyAuthenticated(@Body payload: MFAPayload? = null): Call<VerifyMFAAPIResponse>
}
