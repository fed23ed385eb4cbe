/*
 * Retrofit endpoints that post Azure B2C, Azure or Okta login payloads, each answered with a
 * LoginAPIResponse.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthenticationService {
    @POST("/v2/auth/azureb2c")
    fun azureB2CLogin(@Body payload: AzureLoginPayload? = null): Call<LoginAPIResponse>

    @POST("/v2/auth/azure")
    fun azureLogin(@Body payload: AzureLoginPayload? = null): Call<LoginAPIResponse>

    @POST("/v2/auth/okta")
    fun oktaLogin(@Body payload: OktaLoginPayload? = null): Call<LoginAPIResponse>
}
