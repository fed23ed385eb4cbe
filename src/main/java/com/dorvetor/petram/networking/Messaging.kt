/*
 * Builds a Retrofit MessagingService on Petram.host. Its OkHttp interceptor adds the client ID
 * header to every request, and a bearer Authorization header when a token exists. JSON bodies are
 * converted by Gson.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient

fun messagingService(): MessagingService {
    val client = OkHttpClient().newBuilder()
        .addInterceptor {
            val request = it
                .request()
                .newBuilder()
                .header("X-Client-Id", Petram.clientID)

            // Petram.token is read inside the interceptor, so each request carries the token
            // current at send time; a null token sends no Authorization.
            Petram.token?.apply {
                request.header("Authorization", "Bearer ${accessToken}")
            }

            return@addInterceptor it.proceed(request.build())
        }
        .build()

    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    return retrofit.create(MessagingService::class.java)
}
