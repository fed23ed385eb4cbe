/*
 * Bundles an access token, client and user identifiers, and a setupMfa flag.
 */
package com.dorvetor.petram.models

/**
 * All four properties are read-only and must be given at construction.
 */
class Token(
    val accessToken: String,
    val clientId: String,
    val userId: String,
    val setupMfa: Boolean
)
