/*
 * Layout choices for menu children, mapped by Gson from grid and list.
 */
package com.dorvetor.petram.models.components

import com.google.gson.annotations.SerializedName

enum class MenuChildrenLayout {
    @SerializedName("grid")
    Grid,
    @SerializedName("list")
    List
}
