/*
 * Retrofit calls for SSO: first fetch a token for an SSO id, then perform with that token and a
 * target url sent as query parameters.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SSOService {
    @GET("/v2/user/sso/{ssoID}/token")
    fun token(
        @Path("ssoID") ssoID: String
    ): Call<SSOTokenAPIResponse>

    @GET("/v2/user/sso/{ssoID}/perform")
    fun perform(@Path("ssoID") ssoID: String, @Query("token") token: String, @Query("url") url: String): Call<SSOPerformAPIResponse>
}
