/*
 * Single endpoint that posts an ingest payload of analytics data.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsService {
    @POST("/v2/user/analytics/ingest")
    fun ingest(@Body payload: IngestPayload): Call<IngestAPIResponse>
}
