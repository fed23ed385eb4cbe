/*
 * Login reply fields: access token, client and user ids, and a setup-MFA flag.
 */
package com.dorvetor.petram.networking

class LoginAPIResponse constructor(
    val accessToken: String,
    val clientId: String,
    val userId: String,
    val setupMfa: Boolean
)
