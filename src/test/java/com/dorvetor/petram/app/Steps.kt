package com.dorvetor.petram.app

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R
import com.dorvetor.petram.stubs.AppHost
import org.robolectric.RuntimeEnvironment

/** Steps shared by the tests of this package. */
internal object Steps {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun textsIn(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = (view as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val inner = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textsIn(g.getChildAt(it)) } }
        return listOfNotNull(own) + inner.orEmpty()
    }

    /** The row of the screen's list that shows [text], scrolled into view. */
    fun row(screen: Activity, text: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.listView)
        for (pos in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(pos)
            AppHost.settle { list.findViewHolderForAdapterPosition(pos) != null }
            val view = list.findViewHolderForAdapterPosition(pos)!!.itemView
            if (textsIn(view).any { it.contains(text) }) return view
        }
        throw AssertionError("no row shows $text in ${AppHost.texts(screen)}")
    }

    /** The home page after logging in through its Log in button. */
    fun loggedInHome(username: String = "ada", password: String = "Engine1843"): Activity {
        val home = AppHost.launch()
        row(home, "Log in").findViewById<View>(R.id.loginButton).performClick()
        val login = AppHost.follow(home)
        login.findViewById<EditText>(R.id.input_email).setText(username)
        login.findViewById<EditText>(R.id.input_password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        val screen = AppHost.follow(AppHost.follow(login))
        AppHost.settle { AppHost.texts(screen).size > 1 }
        return screen
    }

    /** The first value the live data delivers. */
    fun <T> await(data: LiveData<T>): T {
        data.observeForever { }
        check(AppHost.settle { data.value != null }) { "no answer" }
        return data.value!!
    }

    /** The whole app leaves the screen (the process lifecycle stops) while [block] runs, then comes back. */
    fun inBackground(block: () -> Unit) {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.RESUMED
        process.currentState = Lifecycle.State.CREATED
        try {
            block()
        } finally {
            process.currentState = Lifecycle.State.RESUMED
        }
    }
}
