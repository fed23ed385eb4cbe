/*
 * Section title sizes declared in order from mini to massive, so ordinal rises with size. Gson
 * maps each lowercase name to its constant.
 */
package com.dorvetor.petram.models.components

import com.google.gson.annotations.SerializedName

enum class SectionTitleSize {
    @SerializedName("mini")
    Mini,
    @SerializedName("tiny")
    Tiny,
    @SerializedName("small")
    Small,
    @SerializedName("medium")
    Medium,
    @SerializedName("large")
    Large,
    @SerializedName("big")
    Big,
    @SerializedName("huge")
    Huge,
    @SerializedName("massive")
    Massive
}
