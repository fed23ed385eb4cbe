/*
 * Retrofit calls for onboarding: a lookup by last name, birth date and a source value, then
 * completion either with an onboard code in the path or through the app route with the user in the
 * body.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OnboardingService {
    /**
     * Query keys differ from the Kotlin names, so secret is sent as source_id and dob as
     * date_of_birth.
     */
    @GET("/v2/user/onboarding/lookup")
    fun lookup(
        @Query("last_name") lastName: String,
        @Query("date_of_birth") dob: String,
        @Query("source_id") secret: String
    ): Call<LookupAPIResponse>

    @POST("/v2/user/onboarding/onboard/{code}")
    fun complete(
        @Path("code") onboardCode: String,
        @Body payload: OnboardingPayload
    ): Call<CompleteOnboardingAPIResponse>

    /**
     * A complete call with the code "app" builds this same URL.
     */
    @POST("/v2/user/onboarding/onboard/app")
    fun completeApp(
        @Body payload: OnboardingAppPayload
    ): Call<CompleteOnboardingAPIResponse>
}
