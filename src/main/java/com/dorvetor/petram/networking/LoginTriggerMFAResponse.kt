package com.dorvetor.petram.networking

internal class LoginTriggerMFAResponse constructor(
    val mfaResponse: MFAResponse?,
    val error: Error?
)
