/*
 * Holds a list of MFAResponse entries and a nullable APIError from the reply.
 */
package com.dorvetor.petram.networking

class LoginTriggerMFAAPIResponse constructor(
    val mfaResponse: List<MFAResponse>,
    val error: APIError?
)
