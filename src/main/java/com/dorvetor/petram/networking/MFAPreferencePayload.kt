/*
 * Sets the MFA preference; the phone number and email address default to null.
 */
package com.dorvetor.petram.networking

class MFAPreferencePayload constructor(
    val mfaPreference: String,
    val mfaMobilePhoneNumber: String? = null,
    val mfaEmailAddress: String? = null
)
