/*
 * Kinds of assignment task, each mapped by Gson to its JSON string; Unknown is an explicit value.
 */
package com.dorvetor.petram.models

import com.google.gson.annotations.SerializedName

enum class AssignmentTaskType {
    @SerializedName("survey") Survey,
    @SerializedName("page_viewed") PageViewed,
    @SerializedName("component_actioned") ComponentActioned,
    @SerializedName("unknown") Unknown,
}
