/*
 * Push token with its type; the locale, bundle and device fields default to null.
 */
package com.dorvetor.petram.networking

class MessagingToken(
    val tokenType: String,

    val token: String,

    val localeCode: String? = null,

    val bundleId: String? = null,

    val deviceId: String? = null
)
