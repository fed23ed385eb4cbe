/*
 * Request body wrapping an AppUser for the app onboarding completion call.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.AppUser

class OnboardingAppPayload(
    val appUser: AppUser
)
