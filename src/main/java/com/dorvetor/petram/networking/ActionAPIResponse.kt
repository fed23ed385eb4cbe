/*
 * Body of a perform call: the completions produced and an optional error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.actions.ActionCompletion

class ActionAPIResponse (
    val actionCompletions: List<ActionCompletion>,
    val error: Error?
)
