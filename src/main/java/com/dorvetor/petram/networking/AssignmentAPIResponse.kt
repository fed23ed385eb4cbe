/*
 * Holds one assignment, possibly null, returned by the assignment update endpoint.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Assignment

class AssignmentAPIResponse(val assignment: Assignment?)
