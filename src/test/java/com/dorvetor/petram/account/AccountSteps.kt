// Steps the account tests share: what a user does on screen (tap, type, answer dialogs) and what they see.
package com.dorvetor.petram.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Lazy pre-order walk: each view comes before its descendants.
 */
internal fun views(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
}

/** Taps what shows [text]: the view itself or the nearest parent that handles taps. */
internal fun tapText(root: View, text: String) {
    // The first TextView whose whole text equals text; first throws NoSuchElementException if
    // there is none.
    var v: View? = views(root).first { it is TextView && it.text.toString() == text }
    // Walks up to the nearest view that has a click listener, since labels often sit inside the
    // tappable view.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    checkNotNull(v) { "nothing to tap at '$text'" }.performClick()
}

internal fun Activity.tapText(text: String) = tapText(window.decorView, text)
internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The material dialog on screen, once one shows. */
internal fun dialog(): MaterialDialog {
    var shown: MaterialDialog? = null
    // The most recent dialog still showing wins, so a newer dialog takes precedence over earlier
    // ones.
    AppHost.settle { shown = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().lastOrNull { it.isShowing }; shown != null }
    return checkNotNull(shown) { "no dialog" }
}

internal fun MaterialDialog.texts() = textsIn(window!!.decorView)
internal fun MaterialDialog.press(which: WhichButton) = getActionButton(which).performClick()

/** Settings, opened from the drawer of [screen]. */
internal fun settings(screen: Activity): Activity {
    screen.tapText("Settings")
    // Waits until settings shows more than three texts, so its entries have loaded.
    return AppHost.follow(screen).also { AppHost.settle { AppHost.texts(it).size > 3 } }
}

/** Whether the stand-in now accepts this password (asked through the app's own API client). */
internal fun passwordWorks(user: String, password: String): Boolean {
    // Goes through the app's API client, not the UI, so no screen changes.
    val answer = Petram.api.login(RuntimeEnvironment.getApplication(), user, password)
    AppHost.settle { answer.value != null }
    return answer.value?.token != null
}
