/*
 * Server reply to the SSO token call: an optional token or an APIError.
 */
package com.dorvetor.petram.networking

class SSOTokenAPIResponse(
    val ssoToken: SSOToken?,
    val error: APIError?
)
