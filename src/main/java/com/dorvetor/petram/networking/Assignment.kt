/*
 * Builds an AssignmentService on OkHttp and Retrofit. An interceptor tags every request with the
 * client id and, when a token exists, a Bearer header. Gson parses the responses, and each call
 * creates a new client.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import com.dorvetor.petram.util.DateDeserializer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

fun assignmentService(): AssignmentService {
    val okHttpClient = OkHttpClient().newBuilder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("X-Client-Id", Petram.clientID)

            // The token is read each time a request passes through, so while it is null requests
            // go out without an Authorization header.
            Petram.token?.let {
                request.header("Authorization", "Bearer ${it.accessToken}")
            }

            chain.proceed(request.build())
        }
        .build()

    // Maps camelCase fields to snake_case JSON keys, for example accessToken to access_token, and
    // decodes Date fields with DateDeserializer.
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .create()

    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()

    return retrofit.create(AssignmentService::class.java)
}
