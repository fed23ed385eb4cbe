/*
 * Parses a date string with one regex into calendar fields in the zone the string names.
 * Serializes by formatting in UTC.
 */
package com.dorvetor.petram.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Reads the API's ISO-8601 dates ("2025-06-30T23:59:59.000Z", "2025-06-30T23:59:59+02:00",
// "2025-06-30") and writes dates back in UTC with milliseconds.
class DateDeserializer : JsonDeserializer<Date>, JsonSerializer<Date> {

    /**
     * The time and seconds are optional, and the fraction may hold any number of digits after "."
     * or ",". The zone may be Z, ±hh, ±hhmm or ±hh:mm, with spaces allowed before it.
     */
    private val iso8601 = Regex(
        "(\\d{4})-(\\d{2})-(\\d{2})" +
            "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?" +
            "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?",
        RegexOption.IGNORE_CASE
    )

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        val text = json.asString.trim()
        // The whole trimmed string must match; trailing text raises JsonParseException.
        val match = iso8601.matchEntire(text) ?: throw JsonParseException("Unparseable date: \"$text\"")
        // Groups that did not match come back as empty strings.
        val (year, month, day, hour, minute, second, fraction, zone) = match.destructured

        val timeZone = when {
            // With no zone given, the time is read in the device's default zone.
            zone.isEmpty() -> TimeZone.getDefault()
            zone.equals("Z", ignoreCase = true) -> TimeZone.getTimeZone("UTC")
            else -> TimeZone.getTimeZone("GMT$zone")
        }
        val calendar = Calendar.getInstance(timeZone)
        calendar.clear()
        // Calendar months count from 0, so "06" becomes 5. The calendar is lenient, so month 13
        // rolls into January of the next year.
        calendar.set(
            year.toInt(), month.toInt() - 1, day.toInt(),
            hour.toIntOrNull() ?: 0, minute.toIntOrNull() ?: 0, second.toIntOrNull() ?: 0
        )
        // The fraction is padded or cut to three digits, never rounded: "5" gives 500 ms and
        // "123456" gives 123 ms.
        calendar.set(Calendar.MILLISECOND, if (fraction.isEmpty()) 0 else fraction.padEnd(3, '0').take(3).toInt())
        return calendar.time
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // Each call builds its own formatter, so none is shared between threads. For example,
        // 23:59:59+02:00 is written as 21:59:59.000Z on the same day.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return JsonPrimitive(format.format(src))
    }
}
