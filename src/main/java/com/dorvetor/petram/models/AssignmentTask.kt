/*
 * Holds one task of an assignment; status is its only mutable field, and the rest are fixed at
 * construction.
 */
package com.dorvetor.petram.models

class AssignmentTask(
    val taskId: String,
    val assignmentId: String,
    val taskType: AssignmentTaskType,
    var status: AssignmentStatus,
    val title: String,
    val description: String?,
    val required: Boolean,
    val taskData: AssignmentTaskData,
    val outlineColor: String?
)
