// Support code of the Petram API stand-in (see ApiStandIn.kt): the records tests can read,
// the per-user account state, JSON helpers and RFC 6238 TOTP.
package com.dorvetor.petram.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A message the stand-in "sent": [channel] is "email" or "sms"; [recipient] is the address or phone number. */
data class Sent(val recipient: String, val channel: String, val text: String)

/** A push token from /v2/user/messaging/register; [enabled] turns false after /v2/user/messaging/disable. */
data class PushToken(
    val token: String, val tokenType: String?, val userId: String?,
    val localeCode: String?, val bundleId: String?, val deviceId: String?, val enabled: Boolean,
)

/** One successful /v2/user/actions/{id}/perform call ([confirmationCode] is null for DynamicTag actions). */
data class PerformedAction(val userId: String, val actionId: String, val confirmationCode: String?, val alreadyCompleted: Boolean)

/** A user's current progress on one assignment: task id -> status ("not_started", "in_progress", "finished"). */
data class AssignmentState(val userId: String, val assignmentId: String, val status: String, val tasks: Map<String, String>)

/** Thrown by a handler; sent as the client's error envelope with HTTP status [status]. */
internal class ApiError(val status: Int, val code: String, val detail: String) : Exception(detail)

internal fun badRequest(detail: String) = ApiError(400, "BAD_REQUEST", detail)
internal fun notFound(detail: String) = ApiError(404, "NOT_FOUND", detail)
internal fun unauthorized(detail: String, code: String = "UNAUTHORIZED") = ApiError(401, code, detail)

/** Server-side state of one user. [profile] is the User JSON the client gets (snake_case keys). */
internal class Account(val profile: JsonObject, var password: String, assignments: JsonArray) {
    val id: String get() = profile.str("id")!!
    val username: String get() = profile.str("username") ?: ""
    val email: String get() = profile.str("preferred_email_address") ?: ""
    val phone: String get() = profile.str("preferred_mobile_phone_number") ?: ""
    var code: String? = null          // last one-time code sent (login MFA or setup)
    var totpSecret: String? = null    // confirmed authenticator-app secret
    var setup: String? = null         // MFA method being set up: "email", "sms" or "totp"
    var pendingSecret: String? = null // TOTP secret offered during setup
    val tags = mutableMapOf<String, Boolean>()
    val completions = linkedMapOf<String, JsonObject>() // action id -> ConfirmActionCompletion JSON
    val assignments: List<JsonObject> = assignments.map { it.asJsonObject.deepCopy() }

    /** MFA is on when the user finished setting up one of the supported methods. */
    val mfaMethod: String?
        get() = profile.str("mfa_preference")?.takeIf { profile.bool("mfa_configured") && it in MFA_METHODS }

    fun public(): JsonObject = profile.deepCopy()

    companion object {
        val MFA_METHODS = setOf("email", "sms", "totp")
    }
}

internal val gson = Gson()
internal val random = SecureRandom()

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.bool(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.arr(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
internal fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

/** Builds a JSON object; null values are left out (as the client's Gson does). */
internal fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) if (v != null) add(k, v as? JsonElement ?: gson.toJsonTree(v))
}

internal fun jsonArray(items: Iterable<Any>): JsonArray =
    JsonArray().apply { items.forEach { add(it as? JsonElement ?: gson.toJsonTree(it)) } }

internal fun randomToken(bytes: Int = 24): String =
    ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

internal fun randomCode(): String = "%06d".format(random.nextInt(1_000_000))

/** "ada@example.com" -> "a***@example.com", "+15555550111" -> "***0111". */
internal fun mask(target: String): String =
    if ('@' in target) target.take(1) + "***" + target.substring(target.indexOf('@')) else "***" + target.takeLast(4)

private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

internal fun newTotpSecret(): String = (1..32).map { BASE32[random.nextInt(32)] }.joinToString("")

private fun base32Decode(s: String): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    var buffer = 0
    var bits = 0
    for (c in s.uppercase().filter { it in BASE32 }) {
        buffer = (buffer shl 5) or BASE32.indexOf(c)
        bits += 5
        if (bits >= 8) { out.write((buffer shr (bits - 8)) and 0xff); bits -= 8 }
    }
    return out.toByteArray()
}

/** The 6-digit RFC 6238 code (SHA-1, 30 s) of a base32 [secret] at [atMillis]; tests use it to answer TOTP. */
fun totp(secret: String, atMillis: Long = System.currentTimeMillis()): String {
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(base32Decode(secret), "HmacSHA1")) }
    val h = mac.doFinal(ByteBuffer.allocate(8).putLong(atMillis / 30_000).array())
    val o = h[h.size - 1].toInt() and 0xf
    val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
        ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
    return "%06d".format(bin % 1_000_000)
}

/** Accepts the code of the current 30 s step and of the steps either side (clock drift). */
internal fun totpValid(secret: String?, code: String): Boolean {
    val now = System.currentTimeMillis()
    return secret != null && (-1..1).any { totp(secret, now + it * 30_000L) == code }
}
