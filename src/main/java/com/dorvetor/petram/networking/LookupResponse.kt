package com.dorvetor.petram.networking

import com.dorvetor.petram.models.OnboardingUser

internal class LookupResponse constructor(
    val preliminaryUser: OnboardingUser?,
    val error: Error?
)
