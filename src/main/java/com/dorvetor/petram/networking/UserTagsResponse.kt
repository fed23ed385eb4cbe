package com.dorvetor.petram.networking

import com.dorvetor.petram.models.UserTag

data class UserTagsResponse (
        val userTags: MutableList<UserTag>?,
        val error: Error?
)
