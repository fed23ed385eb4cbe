/*
 * Holds a user's profile, contact and multi-factor settings, and derives whether multi-factor
 * setup is still underway.
 */
package com.dorvetor.petram.models

class User(
    val id: String,
    val firstName: String,
    val lastName: String,
    val shouldResetPassword: Boolean,
    val tagIds: List<String>,
    val username: String,

    val preferredEmailAddress: String,
    val preferredMobilePhoneNumber: String,
    val mfaPreference: String,
    val mfaConfigured: Boolean,
    val mfaDisabled: Boolean = true,

    val external: Boolean,

    val azureTenantIds: List<String>?,
    val oktaIssuersGoogle: List<String>?
) {

    /**
     * True when mfaPreference contains "pending" anywhere in it, matched case-sensitively.
     */
    fun mfaSetupInProgress(): Boolean {
        return mfaPreference.contains("pending")
    }
}
