/*
 * Carries an optional Error describing a change-password result.
 */
package com.dorvetor.petram.networking

class ChangePasswordResponse(
  val error: Error?
)
