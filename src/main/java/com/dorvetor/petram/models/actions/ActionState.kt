/*
 * Lifecycle state of an action (draft, published or paused), read from JSON strings by Gson.
 */
package com.dorvetor.petram.models.actions

import com.google.gson.annotations.SerializedName

enum class ActionState {
    @SerializedName("draft")
    draft,
    @SerializedName("published")
    published,
    @SerializedName("paused")
    paused
}
