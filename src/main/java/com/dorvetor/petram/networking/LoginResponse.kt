package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Token

internal class LoginResponse constructor(val token: Token?, val error: Error?)
