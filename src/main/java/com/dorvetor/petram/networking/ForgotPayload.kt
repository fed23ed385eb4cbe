/*
 * Holds one string that is either a username or an email.
 */
package com.dorvetor.petram.networking

class ForgotPayload(
    val usernameOrEmail: String
)
