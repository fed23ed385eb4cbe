/*
 * Holds one token string, the object's only field.
 */
package com.dorvetor.petram.networking

class AzureLoginPayload(
    val token: String
)
