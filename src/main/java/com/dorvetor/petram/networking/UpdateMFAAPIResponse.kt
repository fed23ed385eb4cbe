/*
 * Body of the PUT that updates MFA preference: the returned users plus MFA results.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.User

class UpdateMFAAPIResponse(
        val clientUsers: MutableList<User>,
        val mfaResponse: MutableList<MFAResponse>
)
