/*
 * Runs a single sign-on flow: it checks that a user is logged in, can ask for the password again,
 * fetches an SSO token from the API, and then opens the target in a web view or runs a registered
 * integration. API results come back as observables watched on the process lifecycle, so each step
 * continues inside the previous step's observer. The outcome is reported through the caller's
 * callback, with null meaning success and an Error holding a localized message otherwise. Loading
 * and password dialogs are built on the given activity.
 */
package com.dorvetor.petram.models

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.input
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.networking.SSOCredentials
import com.dorvetor.petram.networking.SSOToken
import com.dorvetor.petram.networking.SSOTokenType
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

/**
 * One SSO configuration, made of the id sent to the API, the entry URL for web sign-on, whether a
 * password prompt is needed, and the keyed target URLs it serves.
 */
class SSO(
    val id: String,
    val performUrl: String,
    val reauthenticate: Boolean,
    val matchingUrls: Array<SSOURL>
) {

    /**
     * Gives the first entry in array order whose key matches, so a duplicate key never reaches
     * later entries, and null when nothing matches.
     */
    fun urlForKey(key: String): SSOURL? {
        return matchingUrls.find { it.key == key }
    }

    /**
     * A logged-out user gets the mustLogIn error at once and no network call is made.
     */
    fun perform(context: Context, activity: Activity, view: View, url: SSOURL, callback: (Error?) -> Unit) {
        if (!Petram.isLoggedIn()) {
            callback(Error.unknown(
                activity.resources.getString(R.string.error_mustLogIn)
            ))
            return
        }
        // If the password dialog is dismissed without a positive press, or no user is set, the
        // callback here never fires, so perform's callback is never called either.
        if (reauthenticate) {
            reauthenticate(context, activity) {
                obtainAccessToken(it) {
                    if (it != null) {
                        // SSO tokens go straight to the browser route and succeed at once, while
                        // Custom tokens need a second API round trip before success or failure is
                        // known.
                        when (it.type) {
                            SSOTokenType.SSO -> {
                                navigate(activity, url, it.token)
                                callback(null)
                            }
                            SSOTokenType.Custom -> {
                                handleCustomSSO(context, activity, it, callback)
                            }
                        }
                    } else {
                        callback(Error.unknown(
                            activity.resources.getString(R.string.error_failedSSO)
                        ))
                    }
                }
            }
        } else {
            // Without reauthentication the credentials default to null, so the API is asked for a
            // token using only the SSO id.
            obtainAccessToken {
                if (it != null) {
                    when (it.type) {
                        SSOTokenType.SSO -> {
                            navigate(activity, url, it.token)
                            callback(null)
                        }
                        SSOTokenType.Custom -> {
                            handleCustomSSO(context, activity, it, callback)
                        }
                    }
                } else {
                    callback(Error.unknown(
                        activity.resources.getString(R.string.error_failedSSO)
                    ))
                }
            }
        }
    }

    /**
     * Builds performUrl with token and url appended as query parameters, which Uri.Builder
     * percent-encodes. For example, token T and target U turn performUrl P into P?token=T&url=U,
     * and any query parameters already in P are kept.
     */
    private fun navigate(activity: Activity, url: SSOURL, token: String) {
        val uri = Uri.parse(performUrl).buildUpon()
            .appendQueryParameter("token", token)
            .appendQueryParameter("url", url.url)
        Petram.router.web(activity, uri.build().toString())
    }

    /**
     * The observer is bound to ProcessLifecycleOwner rather than the activity, so it is not
     * removed when the activity stops. It is called again for every later value the observable
     * emits.
     */
    private fun obtainAccessToken(credentials: SSOCredentials? = null, callback: (SSOToken?) -> Unit): Unit {
        Petram.api.ssoToken(id, credentials)
            .observe(ProcessLifecycleOwner.get(), Observer {
                // A response without a token becomes null, which perform reports as the generic
                // failedSSO error.
                if (it.token != null) {
                    callback(it.token)
                } else {
                    callback(null)
                }
            })
    }

    /**
     * Asks the API to perform the SSO with the token, then hands the response data to the
     * integration named by the token. A loading dialog stays up until that integration yields a
     * result.
     */
    private fun handleCustomSSO(context: Context, activity: Activity, token: SSOToken, callback: (Error?) -> Unit) {
        Petram.api.ssoPerform(id, "placeholder", token.token)
            .observe(ProcessLifecycleOwner.get(), Observer { response ->
                if (response.error != null) {
                    callback(Error.unknown(
                        activity.resources.getString(R.string.error_failedSSO)
                    ))
                } else {
                    // The outer elvis fires when the token names no integration, and the inner one
                    // fires when no integration is registered under that id. Each inner branch
                    // returns Unit, so the elvis parts never run after a successful lookup.
                    token.integration?.let { integrationId ->
                        Petram.integrations[integrationId]?.let { integration ->
                            showLoadingDialog(context, activity).run {
                                // A null data map is replaced by an empty one, so the integration
                                // always receives a map.
                                integration.perform(activity, response.data ?: hashMapOf())
                                    .observe(ProcessLifecycleOwner.get(), Observer {
                                        // The dialog cannot be cancelled by the user, so this
                                        // dismiss is the only thing that closes it. It runs before
                                        // either outcome is reported.
                                        this.dismiss()
                                        val intent = it.intent
                                        if (intent != null) {
                                            Petram.router.navigate(activity, intent)
                                            callback(null)
                                        } else {
                                            callback(Error.unknown(
                                                activity.resources.getString(R.string.error_failIntegrateLoad)
                                            ))
                                        }
                                    })
                            }
                        } ?: callback(Error.unknown(
                            activity.resources.getString(R.string.error_noIntegratFound)
                        ))
                    } ?: callback(Error.unknown(
                        activity.resources.getString(R.string.error_noIntegSpec)
                    ))
                }
            })
    }

    /**
     * Shows a password prompt with a lock icon. The entered text is paired with the current user's
     * username to form the credentials.
     */
    private fun reauthenticate(context: Context, activity: Activity, callback: (SSOCredentials) -> Unit) {
        val drawable = IconicsDrawable(context)
            .icon(FontAwesome.Icon.faw_lock)
            .color(Color.BLACK)
            .sizeDp(30)
            .paddingDp(5)

        val dialog = MaterialDialog(activity).apply {
            setOnShowListener {
                // The comparison is on exact strings, so "#FFFFFF" would not match. The config
                // must be non-null here, or the !! throws when the dialog is shown.
                if (Petram.config!!.theme.primaryColor == "#ffffff") {
                    getActionButton(WhichButton.NEGATIVE)
                        .setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                    getActionButton(WhichButton.POSITIVE)
                        .setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                }
            }
            title(R.string.title_authReq)
            message(R.string.message_resourceReqAuth)
            icon(null, drawable)
            // MaterialDialogs runs this input callback when the positive button is pressed, and
            // the negative button just closes the dialog.
            input(
                hint = "Password"
            ) { _, charSequence ->
                Petram.user?.let {
                    callback(SSOCredentials(it.username, charSequence.toString()))
                }
            }
            positiveButton(R.string.message_continue)
            negativeButton(R.string.option_cancel)
        }
        dialog.show()
    }

    /**
     * Builds a horizontal row with a spinner and a message and shows it right away in a
     * non-cancelable AlertDialog. The dialog is returned so the caller can dismiss it.
     */
    private fun showLoadingDialog(context: Context, activity: Activity, resId: Int? = null): AlertDialog {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        val progressBar = ProgressBar(activity).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        val textView = TextView(activity).apply {
            // With no resId given, the default authenticating message is shown.
            resId?.let { setText(it) } ?: run {
                setText(R.string.message_authenticating)
            }
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        layout.addView(progressBar)
        layout.addView(textView)

        val builder = AlertDialog.Builder(activity).apply {
            // Back presses and outside taps cannot close this dialog, so every caller must call
            // dismiss.
            setCancelable(false)
            setView(layout)
        }

        val dialog: AlertDialog = builder.create().apply {
            show()
        }

        // Done after show(). The current window attributes are copied and only width and height
        // change, so the dialog shrinks to its content and keeps its other window settings.
        dialog.window?.let {
            val layoutParams = WindowManager.LayoutParams().apply {
                copyFrom(dialog.window!!.attributes)
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog.window!!.attributes = layoutParams
        }

        return dialog
    }

}
