/*
 * Carries an optional assignment list together with an optional Error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Assignment

data class AssignmentsResponse(
    val assignments: List<Assignment>?,
    val error: Error?
) {
}
