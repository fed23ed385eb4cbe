/*
 * Holds read-only values set once at construction; only type is required, and showResendButton
 * defaults to true.
 */
package com.dorvetor.petram.activities

class MFAPasscodeActivityOptions(
    val type: String,
    val username: String? = null,
    val password: String? = null,
    val title: String? = null,
    val showResendButton: Boolean = true,
    val message: String? = null
)
