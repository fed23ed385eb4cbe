/*
 * Builds the Retrofit client for ActionService. An interceptor adds the client id to each outgoing
 * request, plus a bearer Authorization header when Petram holds a token at that moment. Gson maps
 * snake_case JSON to the response classes and parses dates with DateDeserializer.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import com.dorvetor.petram.util.DateDeserializer
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

fun actionService(): ActionService {
    val client = OkHttpClient().newBuilder().addInterceptor {
        val newRequest: Request
        // The token is checked per request rather than at build time, so a later login or logout
        // applies on the next call.
        if (Petram.token != null) {
            newRequest = it.request().newBuilder()
                .header("X-Client-Id", Petram.clientID)
                .header("Authorization", "Bearer ${Petram.token!!.accessToken}")
                .build()
        } else {
            newRequest = it.request().newBuilder()
                .header("X-Client-Id", Petram.clientID)
                .build()
        }
        it.proceed(newRequest)
    }.build()

    // For example, actionCompletions is read from the JSON key action_completions.
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .create()

    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    return retrofit.create(ActionService::class.java)
}
