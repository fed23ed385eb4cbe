// Steps the tests of every package share: reading what a view shows, finding a list's row, logging in.
package com.dorvetor.petram

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.stubs.AppHost

/** The visible texts inside a view, top to bottom. */
internal fun textsIn(view: View): List<String> {
    // A hidden view hides its whole subtree; the recursion carries this down, because each child
    // checks only its own visibility.
    if (view.visibility != View.VISIBLE) return emptyList()
    // Blank texts are left out; a view's own text comes before its children's, depth first.
    val own = (view as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    val inner = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textsIn(g.getChildAt(it)) } }
    return listOfNotNull(own) + inner.orEmpty()
}

/** Scrolls the list to a row and returns its bound view. */
internal fun RecyclerView.rowAt(position: Int): View {
    // RecyclerView binds only rows near the screen, so the row is scrolled to first and then
    // waited for.
    scrollToPosition(position)
    // Fails with the position if the row never binds within AppHost.settle.
    check(AppHost.settle { findViewHolderForAdapterPosition(position) != null }) { "row $position not shown" }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The first row of the list (the screen's listView) that [match]es, by default one showing [what]. */
internal fun row(
    screen: Activity, what: String, list: RecyclerView = screen.findViewById(R.id.listView),
    match: (View) -> Boolean = { view -> textsIn(view).any { it.contains(what) } },
): View = (0 until list.adapter!!.itemCount).asSequence().map { list.rowAt(it) }.firstOrNull(match)
    ?: throw AssertionError("no row shows $what in ${AppHost.texts(screen)}")

/** The text of the snackbar the screen shows, once it shows one. */
internal fun snackbar(screen: Activity): String? {
    var text: String? = null
    // text stays null if no snackbar shows before AppHost.settle gives up.
    AppHost.settle { text = screen.findViewById<TextView>(R.id.snackbar_text)?.text?.toString(); text != null }
    return text
}

/** Home page -> "Log in" -> the login form, filled in and sent. Returns the login screen. */
internal fun submitLogin(user: String, password: String): Activity {
    val home = AppHost.launch()
    // Taps the button inside the home row that shows "Log in", not the row itself.
    row(home, "Log in").findViewById<View>(R.id.loginButton).performClick()
    val login = AppHost.follow(home)
    login.findViewById<EditText>(R.id.input_email).setText(user)
    login.findViewById<EditText>(R.id.input_password).setText(password)
    login.findViewById<View>(R.id.btn_login).performClick()
    // Returns the login screen as soon as the form is sent; the outcome is checked afterwards.
    return login
}

/** From the screen that asked for a reload, through the splash, to the home page. */
internal fun reloaded(from: Activity): Activity {
    // Two hops: from the screen to the splash, then from the splash to the home page.
    val home = AppHost.follow(AppHost.follow(from))
    // Waits until the home page shows more than one text, so its content has loaded.
    AppHost.settle { AppHost.texts(home).size > 1 }
    return home
}

/** The home page after logging in through its "Log in" button. */
internal fun signIn(user: String = "ada", password: String = "Engine1843"): Activity = reloaded(submitLogin(user, password))
