/*
 * Pairs a precondition kind with its title and description text.
 */
package com.dorvetor.petram.models.actions

class ActionPrecondition(
    val preconditionType: ActionPreconditionType,
    val title: String,
    val description: String
)
