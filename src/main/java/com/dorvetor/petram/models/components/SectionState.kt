/*
 * Initial state of a section, mapped by Gson from collapsed or expanded.
 */
package com.dorvetor.petram.models.components

import com.google.gson.annotations.SerializedName

enum class SectionState {
    @SerializedName("collapsed")
    Collapsed,
    @SerializedName("expanded")
    Expanded
}
