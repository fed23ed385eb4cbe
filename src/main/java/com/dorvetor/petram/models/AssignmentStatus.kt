/*
 * Progress states of an assignment, mapped by Gson to their snake_case JSON strings.
 */
package com.dorvetor.petram.models

import com.google.gson.annotations.SerializedName

enum class AssignmentStatus {
    @SerializedName("not_started") NotStarted,
    @SerializedName("in_progress") InProgress,
    @SerializedName("finished") Finished
}
