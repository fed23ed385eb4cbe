/*
 * Gson serializer that writes an AnalyticEvent as its payload alone, so the event wrapper adds no
 * fields of its own to the JSON sent for ingestion.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorvetor.petram.models.AnalyticEvent
import java.lang.reflect.Type

internal class AnalyticEventAdapter : JsonSerializer<AnalyticEvent> {
    val gson: Gson by lazy {
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
    }

    override fun serialize(src: AnalyticEvent?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null event yields a JSON null, and the lazily built inner Gson keeps snake_case keys
        // in the payload.
        return gson.toJsonTree(src?.payload)
    }
}
