/*
 * Pairs a key with a URL string; it compares by identity.
 */
package com.dorvetor.petram.models

class SSOURL(
    val key: String,
    val url: String
)
