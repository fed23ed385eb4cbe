/*
 * Perform request body; dynamicTag defaults to null, so confirm alone suffices.
 */
package com.dorvetor.petram.networking

class ActionPerformPayload(
    val confirm: ConfirmActionPayload?,
    val dynamicTag: HashMap<String, Boolean>? = null
)
