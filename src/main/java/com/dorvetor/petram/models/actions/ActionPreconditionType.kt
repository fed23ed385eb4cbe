/*
 * Precondition kinds, read by Gson from the "push_enabled" and "logged_in" strings.
 */
package com.dorvetor.petram.models.actions

import com.google.gson.annotations.SerializedName

enum class ActionPreconditionType {
    @SerializedName("push_enabled")
    PushEnabled,
    @SerializedName("logged_in")
    LoggedIn
}
