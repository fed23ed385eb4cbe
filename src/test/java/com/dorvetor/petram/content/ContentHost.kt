package com.dorvetor.petram.content

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.stubs.AppHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the content tests: logging in through the login screen, finding rows, reading what was started. */
object ContentHost {
    /** Home page after logging in as ada through the Log in button of the home page. */
    fun loggedInHome(): Activity {
        val home = AppHost.launch()
        row(home, "Log in").findViewById<View>(R.id.loginButton).performClick()
        val login = AppHost.follow(home)
        login.findViewById<EditText>(R.id.input_email).setText("ada")
        login.findViewById<EditText>(R.id.input_password).setText("Engine1843")
        login.findViewById<View>(R.id.btn_login).performClick()
        val splash = AppHost.follow(login)
        val screen = AppHost.follow(splash)
        AppHost.settle { AppHost.texts(screen).size > 1 }
        return screen
    }

    fun texts(view: View): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) found.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return found
    }

    /** The row of the screen's list (id listView) that shows [text], scrolled into view. */
    fun row(screen: Activity, text: String): View = row(screen, text) { v -> texts(v).any { it.contains(text) } }

    fun row(screen: Activity, what: String, list: RecyclerView = screen.findViewById(R.id.listView), match: (View) -> Boolean): View {
        for (pos in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(pos)
            AppHost.settle { list.findViewHolderForAdapterPosition(pos) != null }
            val view = list.findViewHolderForAdapterPosition(pos)!!.itemView
            if (match(view)) return view
        }
        throw AssertionError("no row shows $what in ${AppHost.texts(screen)}")
    }

    fun has(screen: Activity, text: String) = runCatching { row(screen, text) }.isSuccess

    /** The activity started last, created and resumed, with its controller (to pause and resume it). */
    fun open(): ActivityController<Activity> {
        var intent: Intent? = null
        check(AppHost.settle { started()?.also { intent = it } != null }) { "no activity was started" }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
    }

    /** The intent started last (and not yet followed), if any. */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    fun snackbar(screen: Activity): String? =
        AppHost.settle(5000) { screen.findViewById<TextView>(R.id.snackbar_text) != null }
            .let { screen.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
}
