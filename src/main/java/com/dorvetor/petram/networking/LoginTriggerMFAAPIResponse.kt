package com.dorvetor.petram.networking

internal class LoginTriggerMFAAPIResponse constructor(
    val mfaResponse: List<MFAResponse>,
    val error: APIError?
)
