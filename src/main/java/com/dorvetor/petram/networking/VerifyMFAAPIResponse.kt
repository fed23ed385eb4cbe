/*
 * Carries only an optional APIError, with no other fields in the body.
 */
package com.dorvetor.petram.networking

class VerifyMFAAPIResponse(
        val error: APIError?
)
