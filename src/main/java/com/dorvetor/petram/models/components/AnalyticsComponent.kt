/*
 * Holds a chart component whose rendering options are an untyped map parsed from JSON, plus a
 * display height. The companion builds a sample instance from a fixed options document using Gson.
 */
package com.dorvetor.petram.models.components

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class AnalyticsComponent(
    id: String,
    name: String,
    type: String,
    val options: HashMap<String, Any>,
    val height: Int
): Component(id, name, type) {

    companion object {
        /**
         * Reified T lets the anonymous TypeToken subclass capture the full generic type, such as
         * HashMap<String, Any>, so Gson builds that exact map type instead of working from an
         * erased raw type.
         */
        private inline fun <reified T> Gson.fromJson(json: String): T =
            fromJson(json, object: TypeToken<T>() {}.type)

        fun testComponent(): AnalyticsComponent {
            val json = "{\"chart\":{\"type\":\"bar\"},\"credits\":{\"enabled\":false},\"title\":{\"text\":\"Top Pages\"},\"xAxis\":{\"type\":\"category\",\"min\":0,\"minTickInterval\":1,\"lineWidth\":1,\"categories\":[\"Benefits Community Center\",\"Medical\",\"Dental\",\"Time Off\",\"COVID-19\",\"Safety\",\"Telehealth\",\"My Pay\"]},\"yAxis\":{\"min\":0,\"title\":{\"text\":\"Page Views\"},\"align\":\"high\"},\"plotOptions\":{\"bar\":{\"showInLegend\":true,\"borderRadius\":5,\"pointWidth\":30,\"pointPadding\":10}},\"series\":[{\"name\":\"John\",\"dataLabels\":[{\"enabled\":true}],\"data\":[500,450,400,350,300,250,200,150],\"animation\":{\"duration\":1},\"lineWidth\":30,\"color\":\"#195eaa\"}]}        "
            val gson = Gson()
            // Nested JSON objects become nested maps and arrays become lists inside options, so
            // readers must cast each value by key.
            val options: HashMap<String, Any> = gson.fromJson(json)
            return AnalyticsComponent(
                "test_analytics",
                "",
                "Analytics",
                options,
                500
            )
        }
    }

    override fun componentType(): ComponentType {
        return ComponentType.Analytics
    }
}
