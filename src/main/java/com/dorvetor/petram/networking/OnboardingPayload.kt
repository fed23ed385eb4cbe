/*
 * Request body wrapping a NewUser for code-based onboarding completion.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.NewUser

class OnboardingPayload(
    val onboardedUser: NewUser
)
