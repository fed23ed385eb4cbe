/*
 * Login request body with a token, a free-form user map and a platform string.
 */
package com.dorvetor.petram.networking

class OktaLoginPayload(
    val token: String,
    val user: Map<String, Any>,
    val platform: String
)
