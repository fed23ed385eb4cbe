/*
 * Carries an optional Error describing the onboarding completion result.
 */
package com.dorvetor.petram.networking

class CompleteOnboardingResponse(
  val error: Error?
)
