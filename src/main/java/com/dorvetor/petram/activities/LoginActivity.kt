/*
 * Runs the sign-in screen. onCreate themes the layout from Petram.config and wires the login
 * button, the close button and the forgot-password link. A login click runs validate, hides the
 * keyboard, shows a blocking progress dialog and calls Petram.api.login. On success the token is
 * stored and fetchCurrentUser loads and stores the user before the router reloads the app; an MFA
 * error routes to the passcode screen instead. The forgot link opens a dialog whose text goes to
 * forgotPassword, and every API result is observed with this activity as the owner.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.input
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.networking.ErrorType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso

class LoginActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Set screen background color
        val mainLayout = findViewById<View?>(R.id.main_layout)
        // Petram.config must be set before this activity is created, because the !! throws
        // otherwise; Color.parseColor also throws on a color string it cannot parse.
        mainLayout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        // Tint the password visibility toggle with the secondary color
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled)
        )
        val colors = intArrayOf(
            Color.parseColor(Petram.config!!.theme.secondaryColor)
        )
        // The list has a single enabled-state entry, so the visibility toggle takes the secondary
        // color.
        val colorList = ColorStateList(states, colors)

        val passwordLayout = findViewById<TextInputLayout>(R.id.input_password_layout)
        passwordLayout.setPasswordVisibilityToggleTintList(colorList)

        // Set the logo
        val logo = mainLayout?.findViewById<ImageView?>(R.id.img_logo)
        // The local "logo" drawable is looked up by name in the package reported for the calling
        // uid. If no such drawable exists, getIdentifier returns 0 and getDrawable throws.
        val packageName = this.applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val resourceId = this.resources?.getIdentifier("logo", "drawable", packageName)
        val placeholder: Drawable? = this.resources?.getDrawable(resourceId!!)
        logo?.setImageDrawable(placeholder)
        Petram.config?.let {
            // The onboarding logo URL wins when present, with companyLogoUrl as the fallback. In
            // both branches the local drawable shows until Picasso finishes, and fit with
            // centerInside scales the image into the view without cropping.
            if (it.assets?.logoOnboardingUrl != null)
            {
                Picasso.get()
                    .load(it.assets?.logoOnboardingUrl.toString())
                    .placeholder(placeholder!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(logo)
            }
            else
            {
                Picasso.get()
                    .load(it.assets?.companyLogoUrl.toString())
                    .placeholder(placeholder!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(logo)
            }
        }

        // Set onClick listener
        val loginButton = mainLayout?.findViewById<MaterialButton?>(R.id.btn_login)
        loginButton?.setOnClickListener { login() }
        // secondaryColorList gives the button the same theme color used for the field icons below.
        loginButton?.backgroundTintList = Petram.config!!.theme.secondaryColorList()

        // Set close button
        val closeButton = mainLayout?.findViewById<ImageButton?>(R.id.close_button)
        val icon = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_times)
            .color(Color.WHITE).sizeDp(30)
            .paddingDp(5)
        closeButton?.setImageDrawable(icon)
        closeButton?.setOnClickListener {
            // Closing leaves login through the router rather than finish, so the destination is
            // decided by Petram.router.
            Petram.router?.home(this)
        }

        // Set forgot password link
        val forgot = mainLayout?.findViewById<TextView?>(R.id.link_forgot)

        forgot?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // The link color comes from the onboarding text color, not the secondary color, so it
        // matches the login background.
        forgot?.setOnClickListener { showForgotDialog() }

        // Set email & password fields styling
        val emailIcon: IconicsDrawable = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_user)
            .color(Color.parseColor(Petram.config!!.theme.secondaryColor))
            .sizeDp(20)
            .paddingDp(3)
        val emailLayout = findViewById<TextInputLayout>(R.id.input_email_layout)
        emailLayout.setStartIconDrawable(emailIcon)
        // The hint is black while the field is idle and switches to the secondary color when the
        // label is raised on focus.
        emailLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        emailLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        emailLayout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val passwordIcon: IconicsDrawable = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_lock)
            .color(Color.parseColor(Petram.config!!.theme.secondaryColor))
            .sizeDp(20)
            .paddingDp(3)
        // The password field gets the same styling as the email field, with a lock icon instead of
        // a user icon.
        passwordLayout.startIconDrawable = passwordIcon
        passwordLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        passwordLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        passwordLayout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)
    }

    private fun showForgotDialog() {
        val mainLayout = findViewById<View>(R.id.main_layout)
        val icon: IconicsDrawable = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_lock)
            .color(Color.BLACK)
            .sizeDp(30)
            .paddingDp(5)

        val materialDialog = MaterialDialog(this)
        materialDialog.run{
            setOnShowListener() {
                // This is a raw string comparison, so only the exact lowercase "#ffffff" recolors
                // the dialog buttons; "#FFFFFF" leaves them unchanged.
                if(Petram.config!!.theme.primaryColor == "#ffffff") {
                    getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                    getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                }
            }
            title(R.string.title_forgotLogin)
            message(R.string.message_enterUsername)
            icon(null, icon)
            // The text typed in the dialog is turned into a String and passed to forgotPassword,
            // which does its own empty check.
            input(hintRes = R.string.input_usernameEmail) { _, char -> forgotPassword(char.toString())}
            positiveButton(R.string.option_send)
            negativeButton(R.string.option_cancel)
        }
        materialDialog.show()
    }

    /**
     * Requests a password reset for the given username or e-mail.
     */
    private fun forgotPassword(usernameOrEmail: String) {
        val mainLayout = findViewById<View>(R.id.main_layout)

        // Only a zero-length value is rejected here; a value of spaces is sent as is.
        if (usernameOrEmail.length == 0)
        {
            IconSnackBar.error(
                applicationContext,
                R.string.error_emptyEmail_usernameSpecified,
                resources,
                mainLayout
            ).show()
            return
        }

        // Track event
        Petram.analytics?.track(AnalyticEvent.forgotLogin(applicationContext, usernameOrEmail))

        // An error in the result shows its detail text; no error means the request was accepted
        // and the user is told to check their email.
        Petram.api?.forgot(applicationContext, usernameOrEmail)?.observe(this)
        { success ->
            success.error?.let {
                IconSnackBar.error(applicationContext, it.detail, resources, mainLayout)
                        .show()
            } ?: run {
                IconSnackBar.success(applicationContext, R.string.message_success_checkEmail, resources, mainLayout)
                    .show()
            }
        }
    }

    /**
     * Both fields are checked without returning early, so when both are empty each one shows its
     * own error at the same time.
     */
    private fun validate(): Boolean {
        var valid = true
        val username: String = getUsernameText()
        val password: String = getPasswordText()
        if (username.length == 0) {
            findViewById<TextInputEditText>(R.id.input_email)
                .setError(getText(R.string.error_validUsername))
            valid = false;
        }
        if (password.length == 0) {
            findViewById<TextInputEditText>(R.id.input_password)
                .setError(getText(R.string.error_validPassword))
            valid = false;
        }
        return valid;
    }

    /**
     * Handles login action when login button is clicked.
     * @return void
     */
    private fun login() {
        // A failed validate leaves the field errors visible and sends no request.
        if (!validate())
            return
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val inputEmail = findViewById<TextInputEditText>(R.id.input_email)
        val inputPassword = findViewById<TextInputEditText>(R.id.input_password)
        // The keyboard is hidden for both fields' window tokens so it closes whichever field had
        // focus.
        inputMethodManager.hideSoftInputFromWindow(inputEmail.windowToken, 0)
        inputMethodManager.hideSoftInputFromWindow(inputPassword.windowToken, 0)
        // The progress dialog cannot be cancelled, so the observer dismisses it first, before
        // looking at the result.
        val dialog = showLoginDialog()
        val username = inputEmail.text.toString()
        val password = inputPassword.text.toString()
        Petram.api?.login(applicationContext, username, password)?.observe(this)
        { response ->
            dialog.dismiss()
            val mainLayout = findViewById<View>(R.id.main_layout)
            response.error?.let {
                when (it.type) {
                    // With MFA enabled the typed username and password go to the passcode screen
                    // so it can finish the login there; only this case skips the loginFailed
                    // event.
                    ErrorType.MFAEnabled -> {
                        val options = MFAPasscodeActivityOptions(
                            type = "login",
                            username = username,
                            password = password,
                            message = getText(R.string.title_completeLogin).toString(),
                            showResendButton = true
                        )
                        Petram.router?.mfaPasscode(this, options)
                    }
                    else -> {
                        // Track event
                        Petram.analytics?.track(AnalyticEvent.loginFailed(applicationContext))
                        IconSnackBar.error(applicationContext, it.detail, resources, mainLayout).show()
                    }
                }
            } ?: run {
                // Save token
                Petram.storage?.saveToken(applicationContext, response.token!!)
                Petram.token = response.token!!
                // Fetch current user
                fetchCurrentUser(response.token!!)
            }
        }
    }

    /**
     * Fetches current logged in user's data
     * @return void
     */
    private fun fetchCurrentUser(token: Token) {
        val mainLayout = findViewById<View>(R.id.main_layout)
        // The user is fetched by the userId carried in the token just received.
        Petram.api?.currentUser(applicationContext, token.userId)?.observe(this)
        { response ->
            // Show errors, if applicable
            response.error?.let {
                // A failed user fetch shows only the error; the token saved by login stays stored.
                IconSnackBar.error(applicationContext, it.detail, resources, mainLayout)
                    .show()
            } ?: run {
                // Save user
                Petram.storage?.saveUser(applicationContext, response.user!!)
                // The user is saved to storage and to Petram.user before the push and analytics
                // steps, which may rely on it.
                Petram.user = response.user!!

                // Register for push notifications
                Petram.messagingToken?.let {
                    // Push registration happens only when a messaging token exists and
                    // customClient is false.
                    if (!Petram.customClient) {
                        Petram.api?.registerToken(applicationContext, it)
                    }
                }

                // Track event
                Petram.analytics?.track(AnalyticEvent.loggedIn(applicationContext))

                // Reload the application
                Petram.router?.reload(this)
            }
        }
    }

    /**
     * getUsernameText reads the field with id input_email, which accepts either a username or an
     * email.
     */
    private fun getUsernameText(): String {
        return findViewById<TextInputEditText>(R.id.input_email)
            .text.toString()
    }

    private fun getPasswordText(): String {
        return  findViewById<TextInputEditText>(R.id.input_password)
            .text.toString()
    }

    /**
     * Builds an indeterminate spinner with a "logging in" label in a horizontal row and returns
     * the dialog already shown; the caller must dismiss it.
     */
    private fun showLoginDialog(): AlertDialog {
        val context: Context = this
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        // Padding values here are raw pixels, not dp, so their visual size depends on screen
        // density.
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER
        val llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        linearLayout.layoutParams = llParam
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = llParam
        val llParam2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam2.gravity = Gravity.CENTER
        val message = TextView(context)
        message.text = getString(R.string.message_loggingIn)
        message.setTextColor(Color.parseColor("#000000"))
        message.textSize = 20F
        message.layoutParams = llParam2
        linearLayout.addView(progressBar)
        linearLayout.addView(message)
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(linearLayout)
        val dialog: AlertDialog = alertDialogBuilder.create()
        dialog.show()
        val window: Window? = dialog.window
        // copyFrom keeps the window's existing attributes and changes only width and height to
        // wrap content, so the dialog shrinks to fit the row.
        if (window != null) {
            val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        return dialog
    }

}
