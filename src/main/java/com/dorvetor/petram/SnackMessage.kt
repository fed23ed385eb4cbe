/*
 * Pairs a message type with optional text or a string resource ID.
 */
package com.dorvetor.petram

class SnackMessage(val type: SnackMessageType, val message: String?, val resID: Int? = null)
