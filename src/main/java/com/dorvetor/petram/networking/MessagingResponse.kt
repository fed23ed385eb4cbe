/*
 * Result type for messaging holding only an optional Error, not APIError.
 */
package com.dorvetor.petram.networking

class MessagingResponse(
    val error: Error?
)
