/*
 * Pairs an optional assignment with an optional Error describing a failure.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Assignment

data class AssignmentResponse(
    val assignment: Assignment?,
    val error: Error?
) {
}
