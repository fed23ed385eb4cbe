/*
 * Tracks the user's assignments and the one task being worked on, and reports that task's
 * completion to the server. perform stores the active assignment, task and, for page-view tasks, a
 * start time, then opens the task's page or survey link. pageViewCheck, surveyCheck and
 * componentActioned each check the active task's type and status, mark it Finished before the
 * call, and send the whole assignment through Petram.api.updateAssignment. A returned assignment
 * goes to updateAssignment, which merges it, shows a snack bar and clears the active state;
 * otherwise the task's old status is restored and an error is shown. perform must run first,
 * because every check returns early while activeAssignment or activeTask is null.
 */
package com.dorvetor.petram.models

import android.app.Activity
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.AssignmentPayload
import com.dorvetor.petram.networking.AssignmentResponse
import com.dorvetor.petram.ui.misc.IconSnackBar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class Assignments {
    /**
     * Set by perform and reset together by clear; the three check methods read them to decide
     * which task a callback completes.
     */
    var activeAssignment: Assignment? = null
    var activeTask: AssignmentTask? = null
    /**
     * Set only for PageViewed tasks, and only pageViewCheck reads it.
     */
    var taskStart: Date? = null

    private var _assignments: List<Assignment> = listOf()
    fun assignments(): List<Assignment> {
        return this._assignments
    }

    /**
     * Expired assignments always land in completed even with unfinished tasks, so an assignment
     * past expiry is never listed as active.
     */
    fun setAssignments(value: List<Assignment>) {
        _assignments = value
        active = _assignments.filter { !it.completed() && !it.expired() }
        completed = _assignments.filter { it.completed() || it.expired() }
    }

    var active: List<Assignment> = listOf()
    var completed: List<Assignment> = listOf()
    /**
     * In seconds; pageViewCheck compares the truncated elapsed seconds against it.
     */
    var minPageViewTime = 10

    /**
     * Returns null when no id matches, including on an empty list.
     */
    fun lookup(id: String) : Assignment? {
        return this.assignments().firstOrNull { it.id == id }
    }

    /**
     * The active fields are set before the when, so they stay set even if a guard below returns
     * early.
     */
    fun perform(assignment: Assignment, task: AssignmentTask, activity: Activity) {
        activeAssignment = assignment
        activeTask = task
        when (task.taskType) {
            AssignmentTaskType.PageViewed -> {
                // Recorded before the pageId guard, so the timer starts even when no page is
                // opened.
                taskStart = Date()
                val pageId = task.taskData.pageId ?: return
                Petram.router.page(activity, pageId, null, true)
            }
            AssignmentTaskType.Survey -> {
                task.taskData.surveyId ?: return
                val link = task.taskData.buildSurveyLink() ?: return
                Petram.router.web(activity, link)
            }
            AssignmentTaskType.ComponentActioned -> {
                val pageId = task.taskData.pageId ?: return
                task.taskData.componentId ?: return
                Petram.router.page(activity, pageId, null, true)
            }
            else -> {}
        }
        // Reached only when no guard returned; the page is still opened, but clearing here means
        // no later check sends an update for an expired or completed assignment.
        if (assignment.expired() || assignment.completed()) {
            clear()
            return
        }
    }

    fun clear() {
        taskStart = null
        activeTask = null
        activeAssignment = null
    }

    private fun updateAssignment(assignment: Assignment, activeTask: AssignmentTask, activity: Activity) {
        // merge the server's assignment into the list and tell the user about the progress
        val assignments = this.assignments().toMutableList()
        // An id the local list lacks ends the session with no message and drops the server's copy.
        val idx = assignments.indexOfFirst { it.id == assignment.id }
        if (idx == -1) {
            clear()
            return
        }

        val inspiration = listOf(
            activity.getString(R.string.assignment_affirmation_great_job),
            activity.getString(R.string.assignment_affirmation_nice_work),
            activity.getString(R.string.assignment_affirmation_excellent),
            activity.getString(R.string.assignment_affirmation_awesome),
        )

        val view = activity.findViewById<View>(R.id.main_layout)
        // The InProgress message depends on the task passed in; surveyCheck passes the server's
        // copy, so the server's task status decides.
        when (assignment.status) {
            AssignmentStatus.InProgress -> {
                if (activeTask.status == AssignmentStatus.Finished) {
                    IconSnackBar.success(activity.applicationContext,
                        "${activity.getString(R.string.assignment_title_partially_completed)} ${activeTask.title}, ${inspiration.random()}", activity.resources, view).show()
                }
            }
            AssignmentStatus.Finished -> {
                IconSnackBar.success(activity.applicationContext,
                    "${activity.getString(R.string.assignment_title_all_tasks_completed)} ${assignment.title}, ${inspiration.random()}", activity.resources, view).show()
            }
            else -> {}
        }
        // Re-running setAssignments recomputes active and completed, so an assignment the server
        // marks Finished moves to completed.
        assignments[idx] = assignment
        setAssignments(assignments)
        clear()
    }

    fun pageViewCheck(activity: Activity) {
        val assignment = activeAssignment ?: return
        val task = activeTask ?: return
        val start = taskStart ?: return
        if (task.status == AssignmentStatus.Finished) return
        if (task.taskType != AssignmentTaskType.PageViewed) {
            return
        }

        // check if minimum page view time passed:
        val current = Date()
        // abs keeps the difference positive if the clock moved backwards.
        val diff = abs(current.time - start.time)
        // Conversion truncates: 9999 ms becomes 9 s, which is below the default 10 and is
        // rejected.
        val diffSeconds = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS)
        if (diffSeconds < this.minPageViewTime) {
            val view = activity.findViewById<View>(R.id.main_layout)
            IconSnackBar.error(activity.applicationContext,
                activity.getString(R.string.assignment_message_too_fast, task.title), activity.resources, view).show()
            // taskStart is kept, so a later call can still pass once enough time has gone by.
            return
        }

        // Kept so the task can be reverted if the server call fails, letting the check be retried.
        val status = task.status
        task.status = AssignmentStatus.Finished
        assignment.updateTask(task)
        val jsonPayload = AssignmentPayload(
            assignmentID = assignment.id,
            assignment = assignment,
        )

        // Observed with the process lifecycle owner, so the observer is not tied to the activity,
        // whose views and strings are still used inside it.
        Petram.api.updateAssignment(jsonPayload)
            .observe(ProcessLifecycleOwner.get()) {
                if (it.assignment != null) {
                    updateAssignment(it.assignment, task, activity)
                } else if (it.error != null) {
                    task.status = status
                    val view = activity.findViewById<View>(R.id.main_layout)
                    IconSnackBar.error(
                        activity.applicationContext,
                        "${activity.getString(R.string.assignment_task_failed)}, ${it.error.detail}", activity.resources, view
                    ).show()
                } else {
                    task.status = status
                    val view = activity.findViewById<View>(R.id.main_layout)
                    IconSnackBar.error(
                        activity.applicationContext,
                        R.string.assignment_task_failed_try_again, activity.resources, view
                    ).show()
                }

            }
    }

    /**
     * Unlike the page-view check there is no time rule; the server's copy of the task decides
     * whether the survey counts as done.
     */
    fun surveyCheck(activity: Activity) {
        val assignment = activeAssignment ?: return
        val task = activeTask ?: return
        if (task.status == AssignmentStatus.Finished) return
        if (task.taskType != AssignmentTaskType.Survey) {
            return
        }

        val status = task.status
        task.status = AssignmentStatus.Finished
        assignment.updateTask(task)
        val jsonPayload = AssignmentPayload(
            assignmentID = assignment.id,
            assignment = assignment,
        )

        Petram.api.updateAssignment(jsonPayload)
            .observe(ProcessLifecycleOwner.get()) {
                val result = it.assignment
                // The same task is looked up by taskId in the server's answer, because the local
                // object was already set to Finished.
                val check = result?.tasks?.firstOrNull { t -> t.taskId == task.taskId }
                if (result != null && check != null) {
                    // The error is shown, yet updateAssignment still runs, so the local list takes
                    // the server's state and the active task is cleared.
                    if (check.status != AssignmentStatus.Finished) {
                        val view = activity.findViewById<View>(R.id.main_layout)
                        IconSnackBar.error(
                            activity.applicationContext,
                            activity.getString(R.string.assignment_task_not_completed, task.title), activity.resources, view
                        ).show()
                    }
                    updateAssignment(result, check, activity)
                } else {
                    // A missing assignment and a missing matching task are both treated as failure
                    // and restore the saved status.
                    task.status = status
                    if (it.error != null) {
                        val view = activity.findViewById<View>(R.id.main_layout)
                        IconSnackBar.error(
                            activity.applicationContext,
                            "${activity.getString(R.string.assignment_task_failed)}, ${it.error.detail}", activity.resources, view
                        ).show()
                    } else {
                        val view = activity.findViewById<View>(R.id.main_layout)
                        IconSnackBar.error(
                            activity.applicationContext,
                            R.string.assignment_task_failed_try_again, activity.resources, view
                        ).show()
                    }

                }
            }
    }

    /**
     * Called with the id of a component the user acted on; ids that don't match the active task's
     * componentId are ignored.
     */
    fun componentActioned(activity: Activity, componentID: String) {
        // only the component bound to the active task completes it
        val assignment = this.activeAssignment ?: return
        val task = this.activeTask ?: return
        val cid = task.taskData.componentId ?: return
        if (cid != componentID) {
            return
        }
        // Checked after the id match so a second action on the same component sends no repeat
        // update.
        if (task.status == AssignmentStatus.Finished) return
        if (task.taskType != AssignmentTaskType.ComponentActioned) {
            return
        }

        val status = task.status
        task.status = AssignmentStatus.Finished
        assignment.updateTask(task)
        val jsonPayload = AssignmentPayload(
            assignmentID = assignment.id,
            assignment = assignment,
        )

        Petram.api.updateAssignment(jsonPayload)
            .observe(ProcessLifecycleOwner.get()) {
                // A returned assignment is merged even if the server left this task unfinished;
                // only the success message depends on the task status.
                if (it.assignment != null) {
                    updateAssignment(it.assignment, task, activity)
                } else if (it.error != null) {
                    task.status = status
                    val view = activity.findViewById<View>(R.id.main_layout)
                    IconSnackBar.error(
                        activity.applicationContext,
                        "${activity.getString(R.string.assignment_task_failed)}, ${it.error.detail}", activity.resources, view
                    ).show()
                } else {
                    // Neither an assignment nor an error came back, so the generic retry message
                    // is shown after the rollback.
                    task.status = status
                    val view = activity.findViewById<View>(R.id.main_layout)
                    IconSnackBar.error(
                        activity.applicationContext,
                        R.string.assignment_task_failed_try_again, activity.resources, view
                    ).show()
                }

            }
    }
}
