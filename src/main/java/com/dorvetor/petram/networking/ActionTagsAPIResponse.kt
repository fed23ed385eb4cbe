/*
 * Raw tags response: user tags and an error, both possibly absent.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.UserTag

class ActionTagsAPIResponse (
    val userTags: List<UserTag>?,
    val error: Error?
)
