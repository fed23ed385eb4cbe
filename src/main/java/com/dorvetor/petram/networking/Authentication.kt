/*
 * Builds an AuthenticationService on OkHttp and Retrofit that sends only the X-Client-Id header,
 * with no Authorization header, and parses snake_case JSON with Gson.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun authenticationService(): AuthenticationService {
    val okHttpClient = OkHttpClient().newBuilder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("X-Client-Id", Petram.clientID)
            chain.proceed(request.build())
        }
        .build()

    // No Date adapter is registered here, so any dates fall back to Gson's default handling.
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()

    // Each call returns a fresh service backed by its own OkHttpClient.
    return retrofit.create(AuthenticationService::class.java)
}
