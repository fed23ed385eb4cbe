/*
 * Server reply to an SSO perform call: an untyped data map or an APIError.
 */
package com.dorvetor.petram.networking

class SSOPerformAPIResponse(
    val data: HashMap<String,Any>?,
    val error: APIError?
)
