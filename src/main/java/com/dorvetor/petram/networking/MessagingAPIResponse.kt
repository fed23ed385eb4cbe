/*
 * Server reply to the push-token calls, carrying only an optional APIError.
 */
package com.dorvetor.petram.networking

class MessagingAPIResponse(
    val error: APIError?
)
