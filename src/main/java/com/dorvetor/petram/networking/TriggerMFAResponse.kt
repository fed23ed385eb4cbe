/*
 * Holds at most one MFAResponse, unlike the list in the API reply.
 */
package com.dorvetor.petram.networking

class TriggerMFAResponse(
    val mfaResponse: MFAResponse?,

    val error: Error?
)
