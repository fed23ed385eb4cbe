/*
 * Holds the same data map as the API reply, but with an Error.
 */
package com.dorvetor.petram.networking

class SSOPerformResponse(
    val data: HashMap<String,Any>?,
    val error: Error?
)
