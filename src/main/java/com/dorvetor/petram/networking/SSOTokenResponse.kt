/*
 * Token result holding an optional SSOToken and an optional Error.
 */
package com.dorvetor.petram.networking

class SSOTokenResponse(
    val token: SSOToken?,
    val error: Error?
)
