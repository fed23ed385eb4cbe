/*
 * Retrofit calls that register or disable a device push token; both send the same payload and
 * share one reply type.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MessagingService {
    @POST("/v2/user/messaging/register")
    fun register(@Body payload: MessagingPayload): Call<MessagingAPIResponse>

    @POST("/v2/user/messaging/disable")
    fun disable(@Body payload: MessagingPayload): Call<MessagingAPIResponse>
}
