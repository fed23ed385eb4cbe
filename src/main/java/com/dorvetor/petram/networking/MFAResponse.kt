/*
 * Holds a server message and an optional TOTP secret returned by MFA.
 */
package com.dorvetor.petram.networking

class MFAResponse(
    val message: String,

    val totpSecret: String?
)
