/*
 * Holds one nullable OnboardingUser and a nullable Error, not a list.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.OnboardingUser

class LookupResponse constructor(
    val preliminaryUser: OnboardingUser?,
    val error: Error?
)
