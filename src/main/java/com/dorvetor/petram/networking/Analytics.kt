/*
 * Builds the Retrofit client for AnalyticsService. The interceptor adds the client id to every
 * request and adds a bearer token only when one is present. Gson uses snake_case names and writes
 * each AnalyticEvent through AnalyticEventAdapter.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun analyticsService(): AnalyticsService {
    val client = OkHttpClient().newBuilder().addInterceptor {
        val newRequest = it.request().newBuilder()
            .header("X-Client-Id", Petram.clientID)
        // The token is read once into a local, so the null check and the header both use the same
        // token.
        val token = Petram.token
        if (token != null) {
            newRequest.header("Authorization", "Bearer ${token.accessToken}")
        }
        it.proceed(newRequest.build())
    }.build()

    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(AnalyticEvent::class.java, AnalyticEventAdapter())
        .create()

    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    return retrofit.create(AnalyticsService::class.java)
}
