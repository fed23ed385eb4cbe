/*
 * Tags result holding user tags or an error, either nullable.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.UserTag

class ActionTagsResponse(
    val userTags: List<UserTag>?,
    val error: Error?
)
