/*
 * Names five error categories as plain enum constants with no extra data.
 */
package com.dorvetor.petram.networking

enum class ErrorType {
    Unauthorized,
    Unknown,
    BadRequest,
    NotFound,
    MFAEnabled
}
