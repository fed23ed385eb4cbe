/*
 * Groups three immutable strings used for onboarding, without the equality and copy methods of a
 * data class.
 */
package com.dorvetor.petram.models

class ProvisionalUser(
    val lastName: String,
    val birthday: String,
    val onboardingSecret: String
)
