/*
 * Lets the signed-in user register an email address or mobile number for multi-factor codes,
 * chosen by the "preference" extra ("email" or "sms"). onCreate themes the screen from
 * Petram.config, loads the logo, and sets the title and prompt for that preference. It also
 * observes the current user so the input can be prefilled. Tapping continue runs setupMFA, which
 * shows a blocking progress dialog, checks the input, sends the preference payload, and on success
 * stores the returned user and routes to passcode verification. Petram.config must be set before
 * onCreate, since several theme reads dereference it with !!.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.User
import com.dorvetor.petram.networking.MFAPreferencePayload
import com.dorvetor.petram.networking.UpdateUserMFAPayload
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.squareup.picasso.Picasso

class MFASetupActivity : AppCompatActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfa_setup)

        // get data from the intent
        val preference = intent.extras?.getString("preference","")

        // get the toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // get the main layout
        val mainLayout = findViewById<View?>(R.id.main_layout)

        // change background color
        mainLayout?.setBackgroundColor(
            Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor)
        )

        // get the image view
        val imageView = mainLayout?.findViewById<ImageView?>(R.id.img_logo)

        // create a drawable with our logo
        val packageName = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        // The drawable named "logo" is resolved at runtime in the package returned for the calling
        // uid; getIdentifier returns 0 when no such drawable is found.
        val id = resources?.getIdentifier("logo", "drawable", packageName)
        val drawable = resources?.getDrawable(id!!)


        // replace the image
        imageView?.setImageDrawable(drawable)

        // get the logo from the config
        Petram.config?.let {

            // The local drawable is the placeholder while the remote image loads. With no
            // onboarding logo URL, the company logo URL is loaded instead. Both branches
            // dereference the drawable with !!, so the lookup above must have produced one.
            val logoUrl = it.assets.logoOnboardingUrl
            if (logoUrl != null) {
                Picasso
                    .get()
                    .load(logoUrl.toString())
                    .placeholder(drawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(imageView);
            } else {
                Picasso
                    .get()
                    .load(it.assets.companyLogoUrl.toString())
                    .placeholder(drawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(imageView);
            }

        }

        // prompt text
        val promptView = mainLayout?.findViewById<TextView?>(R.id.promptview)
        promptView?.let {
            it.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        }

        // input text color
        findViewById<TextInputEditText?>(R.id.input_mfa)?.setTextColor(
            Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
        )
        // get the button
        val btn = mainLayout?.findViewById<MaterialButton?>(R.id.btn_continue)
        // The button tint and the focused hint colour below both come from secondaryColorList, so
        // the button and the field share the same accent.
        btn?.backgroundTintList = Petram.config!!.theme.secondaryColorList()

        // set the button listener
        btn?.setOnClickListener {
            // setup mfa
            setupMFA()

        }

        // For preference "email" a setup-email title and email prompt are shown; for "sms" a
        // setup-SMS title and mobile prompt are shown.
        when (preference) {
            "email" -> {
                title = getText(R.string.title_setupEmail)
                promptView?.setText(R.string.message_enterEmail)

            }
            "sms" -> {
                title = getText(R.string.title_setupSMS)
                promptView?.setText(R.string.message_enterMobile)

            }

        }

        // With no stored user, nothing is requested and the field stays empty. The observer runs
        // on each emitted response and only prefills a blank field.
        val user = Petram.user
        user?.let {
            Petram.api.currentUser(applicationContext, it.id).observe(this) {response ->

                // populate the input field
                response.user?.let { it1 ->
                    updateInputField(it1)
                }

            }
        }
        // The hint is black when the field is unfocused. When focused, the hint and the box stroke
        // both use the theme's secondary colour.
        var inputMFALayout = findViewById<TextInputLayout>(R.id.input_mfa_layout)
        inputMFALayout.setDefaultHintTextColor(
            ColorStateList.valueOf(
                Color.BLACK
            )
        );
        inputMFALayout.setHintTextColor(
            Petram.config!!.theme.secondaryColorList()
        )
        inputMFALayout.setBoxStrokeColor(
            Color.parseColor(Petram.config!!.theme.secondaryColor)
        )

    }

    /**
     * Fills the input from the user's preferred email or mobile number, matching the preference
     * extra. The field is only written while it is blank, so a response arriving after the user
     * has typed does not replace their text. An unknown preference leaves the field unchanged.
     */
    private fun updateInputField(user: User) {

        val input = findViewById<TextInputEditText?>(R.id.input_mfa)

        val preference = intent.extras?.getString("preference","")
        when (preference) {
            "email" -> {
                if (input?.text.isNullOrBlank()) {
                    input?.setText(user.preferredEmailAddress)
                }
            }
            "sms" -> {
                if (input?.text.isNullOrBlank()) {

                    input?.setText(user.preferredMobilePhoneNumber)
                }
            }
        }

    }

    /**
     * Builds and shows a non-cancelable dialog containing a spinner and a message, and returns it;
     * the caller must dismiss it. A null message falls back to the logging-in string.
     */
    private fun showLoadingDialog(message: String? = null): AlertDialog {
        // Create the root layout
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER // This will center everything inside
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, // Width
                LinearLayout.LayoutParams.WRAP_CONTENT  // Height
            ).apply {
                gravity = Gravity.CENTER // This ensures the layout itself is centered
            }
        }

        // Create ProgressBar, sharing the root layout's params
        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            // The progress bar reuses the root layout's params object, so it also wraps its
            // content and is centred.
            layoutParams = layout.layoutParams
        }

        // Create TextView
        val textView = TextView(this).apply {
            if (message != null) {
                setText(message)
            } else {
                setText(R.string.message_loggingIn)
            }

            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        layout.addView(progressBar)
        layout.addView(textView)

        val builder = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setView(layout)
        }

        val dialog = builder.create()
        dialog.show()

        // Force the window to wrap its content
        dialog.window?.let { window ->
            val lp = WindowManager.LayoutParams()
            // The current window attributes are copied so that only width and height change, and
            // the dialog shrinks to fit the spinner and text.
            lp.copyFrom(window.attributes)
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }

        return dialog
    }

    /**
     * Same dialog as the overload above, but the text comes from a string resource id. setupMFA
     * uses this overload.
     */
    private fun showLoadingDialog(resId: Int? = null): AlertDialog {
        // Create the root layout
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER // This will center everything inside
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, // Width
                LinearLayout.LayoutParams.WRAP_CONTENT  // Height
            ).apply {
                gravity = Gravity.CENTER // This ensures the layout itself is centered
            }
        }

        // Create ProgressBar, sharing the root layout's params
        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = layout.layoutParams
        }

        // Create TextView
        val textView = TextView(this).apply {
            if (resId != null) {
                setText(resId)
            } else {
                setText(R.string.message_loggingIn)

            }

            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        layout.addView(progressBar)
        layout.addView(textView)

        val builder = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setView(layout)
        }

        val dialog = builder.create()
        dialog.show()

        // Force the window to wrap its content
        dialog.window?.let { window ->
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window.attributes)
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }

        return dialog
    }

    private fun setupMFA() {
        // The dialog is shown before validation, so every early exit must dismiss it, as the
        // blank-input branch does.
        val loadingDialog = showLoadingDialog(R.string.message_configuring)


        // determine the preference
        val preference = intent.extras?.getString("preference","") ?: ""

        // user entered content
        val input = findViewById<TextInputEditText>(R.id.input_mfa)
        val mainLayout = findViewById<View>(R.id.main_layout)


        // if the email address or phone number is blank, display prompt
        if (input.text.isNullOrBlank()) {
            if (preference == "email") {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_emptyEmail,
                    resources,
                    mainLayout).show()
            }
            else if (preference == "sms") {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_emptyPhone,
                    resources,
                    mainLayout).show()
            }
            loadingDialog.dismiss()
            return
        }

        // create the payload
        val payload = when(preference) {
            "email" -> {
                UpdateUserMFAPayload(
                    MFAPreferencePayload(
                        mfaPreference = preference,
                        mfaMobilePhoneNumber = null,
                        mfaEmailAddress = input.text.toString()
                    )
                )
            }
            "sms" -> {
                UpdateUserMFAPayload(
                    MFAPreferencePayload(
                        mfaPreference = preference,
                        mfaMobilePhoneNumber = input.text.toString(),
                        mfaEmailAddress = null
                    )
                )
            }
            else -> {
                UpdateUserMFAPayload(
                    MFAPreferencePayload(
                        mfaPreference = preference,
                        mfaMobilePhoneNumber = input.text.toString(),
                        mfaEmailAddress = null
                    )
                )
            }
        }

        // api call to update profile
        Petram.api.updateMFAPreference(applicationContext, payload).observe(this) {

            // dismiss dialog
            loadingDialog.dismiss()

            // if there's an error, show it
            if (it.error != null) {
                // The snack bar is shown inside apply. When error returns a non-null bar, the
                // observer returns early and ignores any user in the same response.
                if (
                    IconSnackBar.error(
                        applicationContext,
                        R.string.message_failedUpdateUser,
                        resources,
                        mainLayout).apply { show() } != null
                    ) {
                    return@observe
                }
            }

            // let's update the user
            it.user?.let { user ->

                // replace the user
                Petram.storage.saveUser(applicationContext, user)
                Petram.user = user

                showPasscodeEntry()
            }



        }
    }

    private fun showPasscodeEntry() {

        // Passes "authenticated" as the first argument, two nulls, and the verify-code title to
        // the MFA passcode route.
        val options = MFAPasscodeActivityOptions(
            "authenticated",
            null,
            null,
            this.getText(R.string.title_verifyCode).toString(),

        )

        Petram.router.mfaPasscode(this, options)
    }


}
