/*
 * Request body that sends one push token to both messaging endpoints.
 */
package com.dorvetor.petram.networking

class MessagingPayload(
    val pushToken: MessagingToken
)
