/*
 * Kinds of card section items; each constant reads and writes under a lowercase name when Gson
 * serializes or parses it.
 */
package com.dorvetor.petram.models

import com.google.gson.annotations.SerializedName

enum class CardSectionItemType {
    @SerializedName("string")
    String,
    @SerializedName("number")
    Number,
    @SerializedName("date")
    Date,
    @SerializedName("text")
    Text,
    @SerializedName("phone")
    Phone,
    @SerializedName("url")
    Url,
    @SerializedName("email")
    Email,
}
