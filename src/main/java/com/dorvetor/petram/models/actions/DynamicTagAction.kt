/*
 * Holds a title and optional texts for a dynamic tag action, and hands the given action to the
 * router only after its preconditions pass.
 */
package com.dorvetor.petram.models.actions

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvetor.petram.Petram

class DynamicTagAction(val title: String,
                       val description: String?,
                       val saveButtonText: String?) {

    fun perform(action: Action, context: Context, activity: Activity, view: View) {
        // Unmet preconditions end the call silently, so nothing is routed.
        if (!action.preconditionsSatisfied(context, activity, view)) {
            return
        }

        Petram.router.dynamicTag(activity, action)
    }
}
