/*
 * Builds the nested map sent as an assignment update body, copying only ids and statuses.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Assignment

class AssignmentPayload(val assignmentID: String, val assignment: Assignment) {
    // Request body: the assignment and its task statuses wrapped under an "assignment" key.
    fun data(): HashMap<String, Any> {
        val assignmentMap = HashMap<String, Any>().toMutableMap()
        assignmentMap["id"] = assignment.id
        assignmentMap["status"] = assignment.status

        val tasks = emptyList<MutableMap<String, Any>>().toMutableList()

        // Each task becomes a map of task_id and status. With no tasks, an empty list is sent.
        for (task in assignment.tasks) {
            val taskMap = HashMap<String, Any>().toMutableMap()
            taskMap["task_id"] = task.taskId
            taskMap["status"] = task.status
            tasks.add(taskMap)
        }

        assignmentMap["tasks"] = tasks

        val assignmentWrapper = HashMap<String, Any>().toMutableMap()
        assignmentWrapper["assignment"] = assignmentMap

        // The cast holds because toMutableMap returns a LinkedHashMap, which is a HashMap subclass
        // and also keeps insertion order.
        return assignmentWrapper as HashMap<String, Any>
    }
}
