/*
 * Holds only an optional Error returned by a change-password call.
 */
package com.dorvetor.petram.networking

class ChangePasswordAPIResponse(
    val error: Error?
)
