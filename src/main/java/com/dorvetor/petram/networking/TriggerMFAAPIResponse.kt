/*
 * Server reply to an MFA trigger: a non-null list of responses plus an optional error.
 */
package com.dorvetor.petram.networking

class TriggerMFAAPIResponse(
    val mfaResponse: List<MFAResponse>,
    val error: APIError?
)
