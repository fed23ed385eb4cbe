/*
 * Request body carrying a single one-time password string in its otp field.
 */
package com.dorvetor.petram.networking

class OTPPayload(
    val otp: String
)
