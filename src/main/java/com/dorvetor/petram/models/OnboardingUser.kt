/*
 * Immutable onboarding user record that implements java.io.Serializable; only the email address
 * may be null.
 */
package com.dorvetor.petram.models

import java.io.Serializable

class OnboardingUser (
    val id: String,
    val emailAddress: String?,
    val firstName: String,
    val lastName: String,
    val onboardingCode: String
    ): Serializable
