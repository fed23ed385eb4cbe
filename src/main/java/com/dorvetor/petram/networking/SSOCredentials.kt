/*
 * Pairs a username with a password, both non-null strings.
 */
package com.dorvetor.petram.networking

class SSOCredentials(
    val username: String,
    val password: String
)
