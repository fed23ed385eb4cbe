/*
 * Wraps an OnboardingUser with credentials, consent and contact details; only the phone number may
 * be null.
 */
package com.dorvetor.petram.models

class NewUser(
    val onboardingUser: OnboardingUser,
    val username: String,
    val password: String,
    val mobilePhoneNumber: String?,
    val electronicRecordsConsent: Boolean,
    val preferredEmailAddress: String
)
