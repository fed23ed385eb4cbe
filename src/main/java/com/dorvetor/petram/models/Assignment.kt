/*
 * Models an assignment made of tasks, with an end date and an optional minimum number of tasks to
 * finish, and turns its progress and deadline into text for an Activity. completed() and expired()
 * are the core checks, and taskDescription and isUrgentlyDue build on them. Both read the current
 * clock on every call, so results change over time. The tasks list is mutable and is edited in
 * place through updateTask.
 */
package com.dorvetor.petram.models

import android.app.Activity
import android.text.format.DateUtils
import com.dorvetor.petram.R
import java.util.Calendar
import java.util.Date

data class Assignment (
    val id: String,
    val title: String,
    val description: String,
    val status: AssignmentStatus,
    val tasks: MutableList<AssignmentTask>,
    val endDate: Date,
    val minCompletedTasks: Int,
    val glyph: Glyph?,
    val outlineColor: String?
    ) {

    /**
     * Replaces the first task with a matching taskId. An unknown id is ignored, so this never adds
     * a task.
     */
    fun updateTask(task: AssignmentTask) {
        val index = tasks.indexOfFirst { it.taskId == task.taskId }
        if (index == -1) return
        tasks[index] = task
    }

    /**
     * Any one of three cases counts as done: the assignment itself is Finished, a positive minimum
     * is reached, or every task is Finished.
     */
    fun completed(): Boolean {
        if (status == AssignmentStatus.Finished) { return true }
        val completedCount = tasks.filter { it.status == AssignmentStatus.Finished }.size
        if (minCompletedTasks > 0 && completedCount >= minCompletedTasks) {
            return true
        }
        // With an empty task list, 0 == 0, so an assignment without tasks counts as completed.
        return completedCount == tasks.size
    }

    fun expired(): Boolean {
        val today = Date()
        return today.after(endDate)
    }


    fun taskDescription(activity: Activity): String {
        var statusDescription = activity.getString(R.string.assignment_number_remaining)
        if (completed()) {
            statusDescription = activity.getString(R.string.assignment_all_tasks_completed)
            return statusDescription
        }
        if (expired()) {
            statusDescription = activity.getString(R.string.assignment_number_expired)
        }
        val completedTaskCount = tasks.filter { it.status == AssignmentStatus.Finished }.size
        // A minimum completion count replaces the total number of tasks
        var totalTaskCount = tasks.size
        // Example: 5 tasks with a minimum of 3 and 1 finished gives a total of 3, so remaining
        // becomes 2 with the plural word.
        if(minCompletedTasks != 0) {
            totalTaskCount = minCompletedTasks
        }
        var totalTask = activity.getString(R.string.assignment_verb_task)
        if (totalTaskCount > 1) {
            totalTask = activity.getString(R.string.assignment_verb_tasks)
        }

        // With nothing finished, only the total and the status text are shown, without a completed
        // part.
        if (completedTaskCount == 0) {
            return "$totalTaskCount $totalTask $statusDescription"
        }

        val remaining = totalTaskCount - completedTaskCount
        var completedTask = activity.getString(R.string.assignment_verb_task)
        if (completedTaskCount > 1) {
            completedTask = activity.getString(R.string.assignment_verb_tasks)
        }
        var remainingTask = activity.getString(R.string.assignment_verb_task)
        if (remaining > 1) {
            remainingTask = activity.getString(R.string.assignment_verb_tasks)
        }
        val completedVerb = activity.getString(R.string.assignment_verb_completed)

        return "$completedTaskCount $completedTask $completedVerb, $remaining $remainingTask $statusDescription"
    }


    fun daysBetweenDates(from: Date, to: Date): Int {
        val calendarFrom = Calendar.getInstance()
        val calendarTo = Calendar.getInstance()

        calendarFrom.time = from
        calendarTo.time = to

        val fromInMilliseconds = calendarFrom.timeInMillis
        val toInMilliseconds = calendarTo.timeInMillis
        // Integer division truncates toward zero, so 36 hours gives 1, 23 hours gives 0, and a
        // past `to` gives zero or a negative count.
        return ((toInMilliseconds - fromInMilliseconds) / (1000 * 60 * 60 * 24)).toInt()
    }


    val isUrgentlyDue: Boolean
        get() {
            val currentDate = Date()
            // Because of that truncation, anything under 48 hours left counts as urgent, as long
            // as the assignment is unfinished and not past endDate.
            return !completed() && !expired() && daysBetweenDates(currentDate, endDate) <= 1
        }



    fun dueDateDescription(activity: Activity): String {
        val currentDate = Date()
        // An end date in the past is described as ended, otherwise as due
        var description = activity.getString(R.string.assignment_title_due)
        if (endDate.before(currentDate)) {
            description = activity.getString(R.string.assignment_title_ended)
        }
        description += " "
        // Measures endDate against now, with one minute as the smallest unit shown.
        val relative = DateUtils.getRelativeTimeSpanString(
            endDate.time,
            Calendar.getInstance().timeInMillis,
            DateUtils.MINUTE_IN_MILLIS
        )
        description += relative
        return description
    }

}
