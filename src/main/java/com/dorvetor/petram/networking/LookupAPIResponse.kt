/*
 * Holds the OnboardingUser list and a nullable APIError from a lookup reply.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.OnboardingUser

class LookupAPIResponse constructor(
    val onboardingUsers: List<OnboardingUser>,
    val error: APIError?
)
