package com.dorvetor.petram.networking

internal enum class ErrorType {
    Unauthorized,
    Unknown,
    BadRequest,
    NotFound,
    MFAEnabled
}
