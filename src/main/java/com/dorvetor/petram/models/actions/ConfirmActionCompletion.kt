/*
 * Immutable record of a confirmed action's outcome, with one helper that builds the user-facing
 * text from two of its fields.
 */
package com.dorvetor.petram.models.actions

import java.net.URL
import java.util.Date

class ConfirmActionCompletion(val timestamp: Date,
                              val confirmationCode: String,
                              val confirmMessage: String,
                              val showConfirmScreen: Boolean,
                              val confirmImageUrl: URL,
                              val alreadyCompleted: Boolean) {
    fun message(): String {
        // The message comes first, then the code on its own line after a newline.
        return "$confirmMessage\nYour confirmation code is: $confirmationCode"
    }
}
