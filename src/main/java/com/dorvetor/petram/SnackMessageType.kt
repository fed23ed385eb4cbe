/*
 * Enumerates the four kinds a snack message can be tagged with.
 */
package com.dorvetor.petram

enum class SnackMessageType {
    Warning, Info, Error, Success
}
