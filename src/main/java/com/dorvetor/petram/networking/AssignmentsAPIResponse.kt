/*
 * Wraps the list returned by the assignments endpoint; that list may be null.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Assignment

class AssignmentsAPIResponse(val assignments: List<Assignment>?)
