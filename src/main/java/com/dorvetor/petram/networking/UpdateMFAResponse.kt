/*
 * Pairs an optional user and MFA result with an optional error; any may be null.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.User

class UpdateMFAResponse(
        val user: User?,
        val mfaResponse: MFAResponse?,
        val error: Error?
)
