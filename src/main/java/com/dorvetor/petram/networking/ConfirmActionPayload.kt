/*
 * Declares a payload class with no properties or methods.
 */
package com.dorvetor.petram.networking

class ConfirmActionPayload {
}
