/*
 * Carries the old and the new password as two strings.
 */
package com.dorvetor.petram.networking

class ChangePasswordPayload(
    val oldPassword: String,
    val newPassword: String
)
