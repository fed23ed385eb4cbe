/*
 * Builds an MFAService whose every request carries a bearer token and client-id header taken from
 * Petram. JSON field names are mapped between camelCase and snake_case. The interceptor reads
 * Petram.token when each request is sent, not when the service is built, so a request made while
 * the token is null throws there.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal fun mfaService(): MFAService {
    val client = OkHttpClient().newBuilder()
        .addInterceptor {
            it.proceed(it.request()
                .newBuilder()
                .header("Authorization", "Bearer ${Petram.token!!.accessToken}")
                .header("X-Client-Id", Petram.clientID)
                .build())
        }
        .build()
    // With LOWER_CASE_WITH_UNDERSCORES, a field named setupMfa is read and written as setup_mfa.
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()
    return Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()
        .create(MFAService::class.java)
}
