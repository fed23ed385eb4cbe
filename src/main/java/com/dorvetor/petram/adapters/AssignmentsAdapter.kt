/*
 * Fills a Groupie adapter with one AssignmentItem per assignment. The items come from either the
 * active or the completed list on Petram.assignments, as the type picks. The build runs only from
 * init, so the items match the list as it was when the adapter was created.
 */
package com.dorvetor.petram.adapters

import android.app.Activity
import android.content.Context
import com.dorvetor.petram.Petram
import com.dorvetor.petram.ui.assignments.AssignmentItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class AssignmentsAdapter(private var type: AssignmentType, private var context: Context?, private var activity: Activity?) : GroupAdapter<GroupieViewHolder>() {

    // Initialization
    init {
        this.build()
    }

    // Build
    private fun build() {
        // Empties the adapter first so only the chosen list's items remain, in list order.
        clear()
        when(type) {
            AssignmentType.Active -> {
                Petram.assignments.active.forEach { assignment->
                    add(AssignmentItem(assignment, context, activity))
                }
            }
            AssignmentType.Completed -> {
                Petram.assignments.completed.forEach { assignment->
                    add(AssignmentItem(assignment, context, activity))
                }
            }
        }
    }
}
