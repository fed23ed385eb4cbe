/*
 * Records, replaces and clears the completed action IDs kept in Petram.storage.
 */
package com.dorvetor.petram

import android.content.Context

class Actions {
    fun complete(context: Context, id: String) {
        // Unknown IDs are skipped; Petram.application must already be set, or the !! throws.
        if (Petram.application!!.actionForID(id) != null) {
            Petram.storage.addCompletedAction(context, id)
        }
    }

    fun setCompleted(context: Context, completed: Set<String>) {
        Petram.storage.saveCompletedActions(context, completed)
    }

    fun logout(context: Context) {
        Petram.storage.clearCompletedActions(context)
    }
}
