/*
 * Drives a one-time passcode screen for two flows, chosen by the `type` field of the JSON options
 * passed in the "options` intent extra: "login" (a username and password plus a code) and
 * "authenticated" (confirming MFA setup for a user already signed in). onCreate styles the views
 * from `Petram.config`, and in the login flow it requests the first code. The continue button runs
 * verifyCode, which calls validate and then either loginWithMFA or completeMFASetup. A successful
 * login saves the token and then calls fetchCurrentUser, which saves the user and reloads the
 * router. The options are parsed again from the intent each time they are needed rather than kept
 * in a field, and each network call shows a loading dialog that its LiveData observer dismisses.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chaos.view.PinView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.SnackMessage
import com.dorvetor.petram.SnackMessageType
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.networking.MFAPayload
import com.dorvetor.petram.networking.OTPPayload
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.squareup.picasso.Picasso

/**
 * A single activity used for all different mfa authorization flows.
 */
class MFAPasscodeActivity : AppCompatActivity() {

    /**
     * Parses the json into the reified type
     */
    private inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson(json, object : TypeToken<T>() {}.type)

    /**
     * Parses the options, applies theme colours, the logo and the prompt text, and wires both
     * buttons. In the login flow it also sends the first code, but only on a fresh start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // this is the initial activity onCreate call
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfapasscode)

        // Prep the options
        val optionsJson = intent.extras?.getString("options", "")
        val gson = Gson()
        // The "options" extra must be present, because the `!!` throws when the extras or the
        // string are null.
        val options: MFAPasscodeActivityOptions = gson.fromJson(optionsJson!!)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // A custom title from the options replaces the default completeLogin title.
        val customTitle = options.title
        if (customTitle != null) {
            title = customTitle
        } else {
            title = getText(R.string.title_completeLogin)
        }
        val container = findViewById<View>(R.id.main_layout)
        // The theme colour is a string for Color.parseColor, and `Petram.config` must be set
        // before this activity starts.
        container?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))
        val logoView = container?.findViewById<ImageView>(R.id.img_logo)
        // The fallback logo is the drawable named "logo", looked up in the package that
        // getNameForUid reports for Binder.getCallingUid().
        val packageName = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val fallbackId = resources?.getIdentifier("logo", "drawable", packageName)
        val fallbackDrawable = resources?.getDrawable(fallbackId!!)
        logoView?.setImageDrawable(fallbackDrawable)
        // Picasso loads the onboarding logo URL when one is set, or else the company logo URL. In
        // both cases the fallback drawable shows while the image loads or if the load fails.
        Petram.config?.run {
            val logoURL = this.assets.logoOnboardingUrl
            if (logoURL != null) {
                Picasso.get().load(logoURL.toString()).placeholder(fallbackDrawable!!).fit()
                    .centerInside().noFade().into(logoView)
            } else {
                Picasso.get().load(this.assets.companyLogoUrl.toString()).placeholder(fallbackDrawable!!)
                    .fit().centerInside().noFade().into(logoView)
            }
        }
        val pinView = container?.findViewById<PinView>(R.id.input_passcode)
        pinView?.setAnimationEnable(true)
        pinView?.setItemBackgroundColor(Color.WHITE)
        pinView?.setLineColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // Starts with an empty code so no digits are left in the field.
        pinView?.setText("")
        val promptView = container?.findViewById<TextView>(R.id.promptview)
        promptView?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // The resend variant uses the "enter verification" prompt and the other uses the "enter
        // code" prompt. A custom message set below replaces either one.
        if (options.showResendButton) {
            promptView?.setText(R.string.prompt_enterVerification)
        } else {
            promptView?.setText(R.string.prompt_enterCode)
        }
        val customMessage = options.message
        if (customMessage != null) {
            promptView?.text = customMessage
        }

        val validationButton = container?.findViewById<MaterialButton>(R.id.continue_btn)
        validationButton?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        validationButton?.setOnClickListener {
            verifyCode()
        }

        val resendButton = container?.findViewById<MaterialButton>(R.id.resend_btn)
        resendButton?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        // Reads the options from the intent again at click time, so a resend always uses the
        // options the activity was launched with.
        resendButton?.setOnClickListener {
            val resendOptionsJson = intent.extras?.getString("options", "")
            val resendOptions: MFAPasscodeActivityOptions = Gson().fromJson(
                resendOptionsJson!!,
                object : TypeToken<MFAPasscodeActivityOptions>() {}.type
            )
            resendCode(resendOptions)
        }
        if (!options.showResendButton) {
            resendButton?.visibility = View.GONE
        }
        // The login flow sends a code automatically only when savedInstanceState is null, so
        // recreating the activity (for example on rotation) does not request a second code. Only
        // the other flows get the up arrow for leaving the screen.
        if (options.type == "login") {
            if (savedInstanceState == null) resendCode(options)
        } else {
            // Allow back navigation outside of the login flow
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }


    /**
     * validate that the input fields fit our field validation requirements
     */
    private fun validate(): Boolean {
        // Both checks run, with no early return, so empty input fails both and shows both error
        // snackbars. For example, "12345" passes the first check but fails the six-digit check,
        // which returns false with only the enter-code message.
        val pinView = findViewById<PinView>(R.id.input_passcode)
        val mainView = findViewById<View>(R.id.main_layout)
        var valid = true

        if (pinView.text?.length == 0) {
            IconSnackBar.error(
                applicationContext,
                R.string.message_emptyCode,
                resources,
                mainView
            ).show()
            valid = false
        }
        // Any length other than exactly 6 is rejected, and so is a null text.
        if (!(pinView?.text != null && pinView.text!!.length == 6)) {
            IconSnackBar.error(
                applicationContext,
                R.string.prompt_enterCode,
                resources,
                mainView
            ).show()
            valid = false
        }
        return valid
    }

    /**
     * Make the validation request to the api with the passcode input
     */
    private fun verifyCode() {
        // Hides the keyboard before validating, so it is closed even when validation fails and an
        // error snackbar appears.
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val pinView: PinView = findViewById(R.id.input_passcode)
        imm.hideSoftInputFromWindow(pinView.windowToken, 0)

        // First validate the inputs
        if (!validate()) {
            return
        }

        //Prep the options
        val optionsJson = intent.extras?.getString("options", "")
        val gson = Gson()
        val options: MFAPasscodeActivityOptions = gson.fromJson(optionsJson!!)

        // The code is passed on as text exactly as typed. A type other than "login" or
        // "authenticated" makes the click do nothing.
        val code = pinView.text.toString()
        if (options.type == "login") {
            loginWithMFA(code, options)
        } else if (options.type == "authenticated") {
            completeMFASetup(code)
        }
    }


    /**
     * Logs in with username and password and new 2fa otp. Completes login if response is successful
     *
     * @param code
     * @param options
     */
    private fun loginWithMFA(code: String, options: MFAPasscodeActivityOptions) {
        // Prep the payload
        val otp = OTPPayload(code)
        // The code is nested as OTPPayload inside MFAPayload. The username and password from the
        // options must be non-null, or the `!!` throws.
        val mfaPayload = MFAPayload(otp)

        // Prep a response handler and loading dialog
        val alertDialog = showLoadingDialogRes()
        // Perform the api call
        Petram.api.login(applicationContext, options.username!!, options.password!!, mfaPayload)
            .observe(this, {
                // Every result closes the non-cancelable dialog first, so the screen is usable
                // again after both success and error.
                alertDialog.dismiss()
                val view = findViewById<View>(R.id.main_layout)
                if (it.error != null) {
                    // A failed code is tracked as a failed login and the API error detail is
                    // shown. The user stays on the screen and can try again.
                    Petram.analytics.track(AnalyticEvent.loginFailed(applicationContext))
                    IconSnackBar.error(applicationContext, it.error!!.detail, resources, view)
                        .show()
                } else {
                    // Save the token, then fetch the user
                    Petram.storage.saveToken(applicationContext, it.token!!)
                    // The token is stored in persistent storage and on `Petram` before the user is
                    // fetched, because fetchCurrentUser reads `userId` from that token.
                    Petram.token = it.token!!
                    fetchCurrentUser(it.token!!)
                }
            })
    }

    /**
     * Verifies the code to complete the MFA setup of an authenticated user
     *
     * @param code
     */
    private fun completeMFASetup(code: String) {
        // Shows the "verifying code" message instead of the default logging-in text.
        val loadingDialog = showLoadingDialogRes(R.string.message_verifyingCode)
        val mfaPayload = MFAPayload(OTPPayload(code))
        Petram.api.verifyAuthenticatedMFA(mfaPayload).observe(this, {
            loadingDialog.dismiss()
            val view = findViewById<View>(R.id.main_layout)

            // On error the user stays on the screen with the API detail shown. On success the
            // router goes home and passes a success message for that screen to display.
            if (it.error != null) {
                IconSnackBar.error(applicationContext, it.error!!.detail, resources, view).show()

            } else {
                val message = SnackMessage(
                    SnackMessageType.Success,
                    null,
                    R.string.message_twoFactorSuccess
                )
                Petram.router.home(this, message)
            }
        })

    }

    /**
     * Trigger the mfa code again.
     *
     * @param options
     */
    private fun resendCode(options: MFAPasscodeActivityOptions) {
        // Both branches show a "sending code" dialog and, on error, track a failed login and show
        // the API detail. The login branch needs the stored username and password to ask for a new
        // code. The authenticated branch sends no credentials.
        if (options.type == "login") {
            val username = options.username!!
            val password = options.password!!
            val dialog = showLoadingDialogRes(R.string.message_sendingCode)
            Petram.api.triggerLoginMFA(
                applicationContext,
                username,
                password
            ).observe(this, {
                dialog.dismiss()
                val view = findViewById<View>(R.id.main_layout)
                if (it.error != null) {
                    Petram.analytics.track(AnalyticEvent.loginFailed(applicationContext))
                    IconSnackBar.error(applicationContext, it.error!!.detail, resources, view)
                        .show()
                } else {
                    // A success snackbar appears only when the response carries an mfaResponse,
                    // and it uses that response's message. With no mfaResponse, success is silent.
                    if (it.mfaResponse != null) {
                        IconSnackBar.success(
                            applicationContext,
                            it.mfaResponse!!.message,
                            resources,
                            view
                        ).show()
                    }
                }
            })
        } else if (options.type == "authenticated") {
            val dialog = showLoadingDialogRes(R.string.message_sendingCode)
            Petram.api.triggerAuthenticatedMFA().observe(this, {
                dialog.dismiss()
                val view = findViewById<View>(R.id.main_layout)
                if (it.error != null) {
                    Petram.analytics.track(AnalyticEvent.loginFailed(applicationContext))
                    IconSnackBar.error(applicationContext, it.error!!.detail, resources, view)
                        .show()
                } else {
                    if (it.mfaResponse != null) {
                        IconSnackBar.success(
                            applicationContext,
                            it.mfaResponse!!.message,
                            resources,
                            view
                        ).show()
                    }
                }
            })
        }
    }

    /**
     * Fetch the user from the api and save back to shared preferences
     *
     * @param token
     */
    private fun fetchCurrentUser(token: Token) {
        // No loading dialog is shown here. The login dialog was already dismissed before this
        // call.
        val view = findViewById<View>(R.id.main_layout)
        Petram.api.currentUser(applicationContext, token.userId).observe(this, {
            // On error only a snackbar is shown. The token saved by loginWithMFA stays in storage
            // and the router is not reloaded.
            if (it.error != null) {
                IconSnackBar.error(applicationContext, it.error!!.detail, resources, view).show()
            } else {
                // Saves the user to storage and to `Petram.user`. The push messaging token is
                // registered only when one exists and `Petram.customClient` is false. The login is
                // then tracked and the router reloaded.
                Petram.storage.saveUser(applicationContext, it.user!!)
                Petram.user = it.user!!
                val messagingToken = Petram.messagingToken
                if (messagingToken != null && !Petram.customClient) {
                    Petram.api.registerToken(applicationContext, messagingToken)
                }
                Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))
                Petram.router.reload(this)
            }
        })
    }

    /**
     * Helper to show the loading dialog
     *
     * @param message
     * returns {AlertDialog}
     */
    private fun showLoadingDialog(message: String? = null): AlertDialog {
        // Create the dialog layout programmatically
        val linearLayout = LinearLayout(this)
        // Builds a horizontal row holding an indeterminate spinner and a black 20sp label. Padding
        // values are in pixels.
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER

        // Create and define the layout params
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        linearLayout.layoutParams = layoutParams

        // ProgressBar
        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = layoutParams

        // Text Message
        val textLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textLayoutParams.gravity = Gravity.CENTER
        val messageTextView = TextView(this)
        // A null message falls back to the logging-in string.
        if (message != null) {
            messageTextView.text = message
        } else {
            messageTextView.setText(R.string.message_loggingIn)
        }
        messageTextView.setTextColor(Color.parseColor("#000000"))
        messageTextView.textSize = 20f
        messageTextView.layoutParams = textLayoutParams
        linearLayout.addView(progressBar)
        linearLayout.addView(messageTextView)
        val builder = AlertDialog.Builder(this)
        // The dialog cannot be cancelled by back or an outside tap, so the caller must keep the
        // returned dialog and dismiss it.
        builder.setCancelable(false)
        builder.setView(linearLayout)
        val loadingDialog = builder.create()
        loadingDialog.show()
        val window = loadingDialog.window
        if (window != null) {
            // The window size is changed after show(), copying the window's current attributes and
            // setting only width and height to WRAP_CONTENT, so the dialog shrinks to fit its row.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(loadingDialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            loadingDialog.window?.attributes = layoutParams
        }
        return loadingDialog
    }

    /**
     * Helper to show the loading dialog
     *
     * @param resId
     * returns {AlertDialog}
     */
    private fun showLoadingDialogRes(resId: Int? = null): AlertDialog {
        // Create the dialog layout programmatically
        val linearLayout = LinearLayout(this)
        // Builds the same layout as showLoadingDialog, but the label comes from a string resource
        // id.
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER

        // Create and define the layout params
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        linearLayout.layoutParams = layoutParams

        // ProgressBar
        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = layoutParams

        // Text Message
        val textLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textLayoutParams.gravity = Gravity.CENTER
        val messageTextView = TextView(this)
        // A null id falls back to the logging-in string. loginWithMFA relies on this by passing no
        // id.
        if (resId != null) {
            messageTextView.setText(resId)
        } else {
            messageTextView.setText(R.string.message_loggingIn)
        }
        messageTextView.setTextColor(Color.parseColor("#000000"))
        messageTextView.textSize = 20f
        messageTextView.layoutParams = textLayoutParams
        linearLayout.addView(progressBar)
        linearLayout.addView(messageTextView)
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(linearLayout)
        val loadingDialog = builder.create()
        // The dialog is shown before its window attributes are changed below, and the caller
        // dismisses it from its observer.
        loadingDialog.show()
        val window = loadingDialog.window
        if (window != null) {
            // The same WRAP_CONTENT resize as showLoadingDialog. Only width and height change from
            // the copied attributes.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(loadingDialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            loadingDialog.window?.attributes = layoutParams
        }
        return loadingDialog
    }
}
