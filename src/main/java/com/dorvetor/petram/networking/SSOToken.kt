/*
 * SSO token value with its type and an optional integration name.
 */
package com.dorvetor.petram.networking

class SSOToken(
    val token: String,

    val type: SSOTokenType,

    val integration: String? = null
)
