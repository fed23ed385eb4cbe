/*
 * Retrofit endpoints for updating MFA preference, fetching a user and changing the password; each
 * Call sends nothing until executed or enqueued.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface UserService {
  @PUT("/v1/user/users/{userId}")
  fun updateMFAPreference(@Path("userId") userId: String, @Body updateMFAPayload: UpdateUserMFAPayload): Call<UpdateMFAAPIResponse>

  /**
   * Only this endpoint uses the v2 path prefix.
   */
  @GET("/v2/user/users/{userId}")
  fun user(@Path("userId") userId: String): Call<UserAPIResponse>

  @POST("/v1/auth/user/password/change")
  fun changePassword(@Body changePasswordPayload: ChangePasswordPayload): Call<ChangePasswordAPIResponse>
}
