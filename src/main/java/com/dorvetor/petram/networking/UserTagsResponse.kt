/*
 * Holds a nullable list of UserTag values next to a nullable error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.UserTag

data class UserTagsResponse (
        val userTags: List<UserTag>?,
        val error: Error?
)
