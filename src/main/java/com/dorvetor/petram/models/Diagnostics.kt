/*
 * Contract for a diagnostics sink: set a user identifier, attach custom key-value pairs through
 * typed overloads, and log free-text messages.
 */
package com.dorvetor.petram.models

interface Diagnostics {
    fun setUserId(identifier: String)
    fun setCustomKey(key: String, value: String)
    fun setCustomKey(key: String, value: Boolean)
    fun setCustomKey(key: String, value: Double)
    fun setCustomKey(key: String, value: Float)
    fun setCustomKey(key: String, value: Int)
    fun setCustomKey(key: String, value: Long)

    fun log(message: String)
}
