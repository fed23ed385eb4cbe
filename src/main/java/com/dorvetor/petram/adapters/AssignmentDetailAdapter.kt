/*
 * Builds a Groupie list for one assignment: a header item in detail mode, then one item per task
 * in list order. The list is built once, when the adapter is constructed.
 */
package com.dorvetor.petram.adapters

import android.app.Activity
import android.content.Context
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.ui.assignments.AssignmentTaskItem
import com.dorvetor.petram.ui.assignments.AssignmentItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class AssignmentDetailAdapter(private var assignment: Assignment, private var context: Context?, private var activity: Activity?): GroupAdapter<GroupieViewHolder>() {

    // Initialization
    init {
        build()
    }

    // Build
    private fun build() {
        clear()
        add(AssignmentItem(assignment, context, activity, detail = true))
        // The index is incremented before each item is created, so task numbering starts at 1. The
        // third task gets 3.
        var index = 0
        assignment.tasks.forEach { task->
            index++
            add(AssignmentTaskItem(assignment, task, index, context, activity))
        }
    }
}
