/*
 * Creates an RSSService for any feed URL. The scalars converter returns response bodies as plain
 * strings, and no app headers are added.
 */
package com.dorvetor.petram.networking

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

fun rssService(url: String): RSSService {
    val client = OkHttpClient().newBuilder()
        .addInterceptor {
            val request = it.request().newBuilder()

            return@addInterceptor it.proceed(request.build())
        }
        .build()
    val path = if(url.last().toString() != "/") "$url/" else url

    val retrofit = Retrofit.Builder()
        .addConverterFactory(ScalarsConverterFactory.create())
        .baseUrl(path)
        .client(client)
        .build()

    return retrofit.create(RSSService::class.java)
}
