package com.dorvetor.petram.networking

import com.google.gson.annotations.SerializedName

/**
 * Token kinds; Gson maps the JSON strings SSO and Custom to these constants.
 */
enum class SSOTokenType {
    @SerializedName("SSO")
    SSO,

    @SerializedName("Custom")
    Custom
}
