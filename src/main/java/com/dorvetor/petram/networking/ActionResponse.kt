/*
 * Holds a single action completion or an error, either possibly null.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.actions.ActionCompletion

class ActionResponse(
    val completion: ActionCompletion?,
    val error: Error?
)
