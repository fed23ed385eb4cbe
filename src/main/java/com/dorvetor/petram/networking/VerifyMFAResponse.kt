/*
 * Carries only an optional Error, whereas VerifyMFAAPIResponse uses the APIError type instead.
 */
package com.dorvetor.petram.networking

class VerifyMFAResponse(
        val error: Error?
)
