package com.dorvetor.petram.networking

internal class LoginAPIResponse constructor(
    val accessToken: String,
    val clientId: String,
    val userId: String,
    val setupMfa: Boolean
)
