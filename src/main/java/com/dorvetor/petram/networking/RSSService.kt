/*
 * Fetches the feed as raw text from the Retrofit base URL itself.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.GET

interface RSSService {
    @GET(".")
    fun perform(): Call<String>
}
