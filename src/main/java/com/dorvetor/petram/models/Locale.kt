/*
 * Immutable locale record; as a data class it compares by value and supports copy.
 */
package com.dorvetor.petram.models

data class Locale(
    val name: String,
    val code: String,
    val default: Boolean,
    val enabled: Boolean,
    val fallbackCode: String,
)
