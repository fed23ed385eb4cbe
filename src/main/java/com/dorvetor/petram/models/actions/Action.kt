/*
 * Describes a user-facing action and decides whether it is shown, whether its preconditions hold,
 * and how to carry it out. perform dispatches on the actionType string to the confirm or
 * dynamicTag handler, passing the action itself along. visible reads completion from
 * Petram.storage and compares dueDate with the current time. preconditionsSatisfied checks each
 * precondition in order against global Petram state and shows an error snackbar for the first
 * unmet one.
 */
package com.dorvetor.petram.models.actions

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvetor.petram.Petram
import com.dorvetor.petram.ui.misc.IconSnackBar
import java.util.Date

open class Action (
    val id: String,
    val actionType: String,
    val state: ActionState,
    val recurrence: ActionRecurrence,
    val dueDate: Date?,
    val hideAfterCompletion: Boolean,
    val hideAfterDueDate: Boolean,
    val preconditions: Array<ActionPrecondition>,
    @Transient var onActionPerformed: () -> Unit,
    val confirm: ConfirmAction?,
    val dynamicTag: DynamicTagAction?
) {
    /**
     * An actionType other than "Confirm" or "DynamicTag", or a null handler for the matched type,
     * makes this do nothing.
     */
    open fun perform(context: Context, activity: Activity, view: View) {
        when (actionType) {
            "Confirm" -> confirm?.perform(this, context, activity, view)
            "DynamicTag" -> dynamicTag?.perform(this, context, activity, view)
        }
    }

    fun visible(context: Context): Boolean {
        val completed = Petram.storage.completedAction(context, id)
        // A null dueDate counts as never passed, so hideAfterDueDate has no effect without a date.
        val dateHasPassed = dueDate?.before(Date()) ?: false

        if (completed && hideAfterCompletion) {
            return false
        }
        if (dateHasPassed && hideAfterDueDate) {
            return false
        }

        return true
    }

    /**
     * Returns false at the first unmet precondition, after showing its snackbar, so later ones are
     * not checked; an empty array returns true.
     */
    internal fun preconditionsSatisfied(context: Context, activity: Activity, view: View): Boolean {
        for (precondition in preconditions) {
            if (precondition.preconditionType != null) {
                when (precondition.preconditionType) {
                    ActionPreconditionType.PushEnabled -> {
                        if (Petram.messagingToken == null) {
                            IconSnackBar.error(
                                context,
                                "This action requires you to enabled push notifications. Tap here to open settings.",
                                activity.resources, view
                            )
                                .setAction("Open Settings") {
                                    Petram.router.openPushSettings(activity)
                                }.show()
                            return false
                        }
                    }
                    ActionPreconditionType.LoggedIn -> {
                        if (Petram.user == null) {
                            IconSnackBar.error(
                                context,
                                "Please login or create an account to complete this action.",
                                activity.resources, view
                            ).show()
                            return false
                        }
                    }
                }
            }
        }

        return true
    }
}
