/*
 * Holds one nullable MFAResponse and a nullable Error, where LoginTriggerMFAAPIResponse holds a
 * list.
 */
package com.dorvetor.petram.networking

class LoginTriggerMFAResponse constructor(
    val mfaResponse: MFAResponse?,
    val error: Error?
)
