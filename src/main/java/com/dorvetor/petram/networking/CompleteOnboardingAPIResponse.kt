/*
 * Holds an optional APIError, not the local Error type, from completing onboarding.
 */
package com.dorvetor.petram.networking

class CompleteOnboardingAPIResponse(
    val error: APIError?
)
