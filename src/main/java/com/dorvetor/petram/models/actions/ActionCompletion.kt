/*
 * Records that an action was completed, with optional confirm-specific completion data.
 */
package com.dorvetor.petram.models.actions

class ActionCompletion(
    val actionId: String,
    val confirm: ConfirmActionCompletion?
) {
}
