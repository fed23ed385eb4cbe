/*
 * Request body wrapping an ActionPerformPayload in its actionPerform field.
 */
package com.dorvetor.petram.networking

class PerformActionPayload(
    val actionPerform: ActionPerformPayload
)
