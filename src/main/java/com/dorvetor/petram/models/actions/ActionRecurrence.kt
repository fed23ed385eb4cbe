/*
 * Whether an action happens once or repeats, mapped from JSON strings by Gson.
 */
package com.dorvetor.petram.models.actions

import com.google.gson.annotations.SerializedName

enum class ActionRecurrence {
    @SerializedName("once")
    once,
    @SerializedName("repeat")
    repeat
}
