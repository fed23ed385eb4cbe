/*
 * Reports whether an analytics ingest request succeeded by posting an IngestResponse whose error
 * is null only for HTTP 200.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientIngestAnalyticsClosure(private val completeResponse: MutableLiveData<IngestResponse>) :
    Callback<IngestAPIResponse> {

    override fun onFailure(call: Call<IngestAPIResponse>, t: Throwable) {
        val response = ErrorResponse.inflate("")
        completeResponse.value = IngestResponse(error = response.ingestAnalyticsError())
    }

    override fun onResponse(call: Call<IngestAPIResponse>, response: Response<IngestAPIResponse>) {
        // Only 200 counts as success. Any other code, even another 2xx such as 204, has its error
        // body parsed into an ingest error.
        if(response.code() == 200) {
            completeResponse.value = IngestResponse(error = null)
        } else {
            // Inflate error and return
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            completeResponse.value = IngestResponse(error = error.ingestAnalyticsError())
        }
    }
}
