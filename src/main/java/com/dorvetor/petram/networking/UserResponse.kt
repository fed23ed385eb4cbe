/*
 * Pairs a nullable user with a nullable error, so both or neither may be present.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.User

class UserResponse(
        val user: User?,
        val error: Error?
)
