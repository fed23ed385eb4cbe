package com.dorvetor.petram.content

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.dorvetor.petram.row
import com.dorvetor.petram.stubs.AppHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the content tests: whether a row shows, opening and reading what was started, dialogs. */
object ContentHost {
    /**
     * row() throws when no row shows the text, so a failed lookup means "not shown".
     */
    fun has(screen: Activity, text: String) = runCatching { row(screen, text) }.isSuccess

    /** The activity started last, created and resumed, with its controller (to pause and resume it). */
    fun open(): ActivityController<Activity> {
        var intent: Intent? = null
        // This polls until some activity has been started, and fails with this message otherwise.
        check(AppHost.settle { started()?.also { intent = it } != null }) { "no activity was started" }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
    }

    /** The intent started last (and not yet followed), if any. */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * This throws when no dialog has been shown.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!
}
