/*
 * Runs the screen where the user turns on a one-time-password second factor and links it to an
 * authenticator app. onCreate themes the screen from Petram.config, shows a logo, hides the two
 * copy buttons and points the continue button at setupMFA. setupMFA sends the preference from the
 * intent extras to Petram.api.updateMFAPreference behind a blocking loading dialog. On success it
 * saves the returned user, keeps the returned secret in totpSecret, swaps the logo for a QR code
 * of it, shows the copy buttons and rebinds continue to showPasscodeEntry. The copy buttons only
 * work after that: each reads the shared totpSecret field, and one copies it whole while the other
 * pulls out its secret query parameter.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.UrlQuerySanitizer
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidmads.library.qrgenearator.QRGEncoder

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.User
import com.dorvetor.petram.networking.MFAPreferencePayload
import com.dorvetor.petram.networking.UpdateUserMFAPayload
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.squareup.picasso.Picasso

class MFAOTPSetupActivity : AppCompatActivity() {

    /**
     * Null until a setupMFA response carries a secret; both copy listeners read it. It holds the
     * full string put in the QR code, which the copy-code listener parses as a URL.
     */
    var totpSecret : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfa_otp_setup)
        // Defaults to "" when the key is missing, but is null when the intent has no extras at
        // all.
        val preference = intent.extras?.getString("preference", "")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val main = findViewById<View>(R.id.main_layout)
        main?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))
        val logo = main?.findViewById<ImageView>(R.id.img_logo)
        // Looks up a drawable named "logo" in the package of the calling uid, which is this
        // process's own uid outside a binder call. It is used as the immediate image and as
        // Picasso's placeholder.
        val nameForUid = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val logoId = resources?.getIdentifier("logo", "drawable", nameForUid)
        val icon = resources?.getDrawable(logoId!!)
        logo?.setImageDrawable(icon)
        Petram.config?.apply {
            // Uses the onboarding logo URL when set, and otherwise the company logo URL. The local
            // drawable stays visible until the download finishes, with no fade-in.
            Picasso.get()
                .load(this.assets.logoOnboardingUrl?.toString()
                    ?: this.assets.companyLogoUrl.toString())
                .placeholder(icon!!)
                .fit()
                .centerInside()
                .noFade()
                .into(logo)
        }

        val prompt = main?.findViewById<TextView>(R.id.promptview)
        prompt?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        val btnOk = main?.findViewById<MaterialButton>(R.id.btn_continue)
        btnOk?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        // This first binding requests the secret; setupMFA replaces it with passcode entry once a
        // secret arrives.
        btnOk?.setOnClickListener {
            setupMFA()
        }

        val btnCopyCode = main?.findViewById<MaterialButton>(R.id.btn_copy_code)
        btnCopyCode?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        // Both copy buttons stay hidden until setupMFA gets a secret back, so before that their
        // listeners mostly see a null totpSecret.
        btnCopyCode?.visibility = View.GONE

        val btnCopyQrCode = main?.findViewById<MaterialButton>(R.id.btn_copy_qr_code)
        btnCopyQrCode?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        btnCopyQrCode?.visibility = View.GONE

        // Copies the whole stored value, the same text that is encoded in the QR code. A null or
        // blank value gives an error snackbar instead.
        btnCopyQrCode?.setOnClickListener {

            if (this.totpSecret == null || this.totpSecret!!.isBlank()) {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_noSecret,
                    resources,
                    main!!)
                return@setOnClickListener
            }

            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("QR Code", this.totpSecret!!)
            clipboard.setPrimaryClip(clip)
            IconSnackBar.success(
                applicationContext,
                R.string.message_qr_code_copied,
                resources,
                main!!).show()

        }

        btnCopyCode?.setOnClickListener {
            // Only null is rejected here. A blank value goes on to parsing and is caught by the
            // check on the extracted parameter.
            if (this.totpSecret == null) {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_noSecret,
                    resources,
                    main!!)
                return@setOnClickListener
            }
            // Parses totpSecret as a URL and reads the value of its secret query parameter. The
            // result is null when there is no such parameter.
            val sanitizer = UrlQuerySanitizer(this.totpSecret!!)
            val secret = sanitizer.getValue("secret")
            if (secret == null || secret.isBlank()) {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_noSecret,
                    resources,
                    main!!)
                return@setOnClickListener
            }

            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("TOTP Secret", secret)
            clipboard.setPrimaryClip(clip)
            IconSnackBar.success(
                applicationContext,
                R.string.message_otpPassword,
                resources,
                main!!).show()
        }

        // Only the totp preference gets its own title and prompt; any other value keeps the
        // layout's defaults.
        if (preference == "totp") {
            title = getText(R.string.title_setupOtp)
            prompt?.text = getText(R.string.message_completeEnrollment)
        }
    }

    /**
     * Pre-fills the MFA input with the user's preferred email for the email preference, or their
     * preferred phone number for sms. It only does so while the field is empty, so text the user
     * typed is never overwritten; other preferences leave the field as it is.
     */
    private fun updateInputField(user: User) {

        val input = findViewById<TextInputEditText?>(R.id.input_mfa)
        val preference = intent.extras?.getString("preference", "")
        val email = preference == "email"
        val sms = preference == "sms"
        if (email && input?.text.isNullOrBlank()) {
            input?.setText(user.preferredEmailAddress)
        }
        else if (sms && input?.text.isNullOrBlank()) {
            input?.setText(user.preferredMobilePhoneNumber)
        }
    }

    /**
     * Builds a spinner next to a label in a non-cancelable dialog and shows it before returning.
     * The caller must dismiss the returned dialog. A null message falls back to the
     * message_loggingIn string resource.
     */
    private fun showLoadingDialog(message: String? = null): AlertDialog {

        val linearLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER
        }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        linearLayout.layoutParams = params

        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = params
        }

        val textView = TextView(this).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            if (message != null)
                text = message
            else
                text = getText(R.string.message_loggingIn)
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = params
        }

        linearLayout.addView(progressBar)
        linearLayout.addView(textView)

        val dialog = AlertDialog.Builder(this).apply {
            // Non-cancelable, so back or an outside tap cannot close it while a request is
            // pending.
            setCancelable(false)
            setView(linearLayout)
        }.create()

        // copyFrom keeps the window's other attributes, and only the size becomes wrap-content so
        // the dialog fits the spinner and label.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }
        return dialog
    }

    // Overload taking a string resource id
    private fun showLoadingDialog(message: Int? = null): AlertDialog {

        // Same layout as the String overload, but it resolves a resource id through getText. A
        // null id falls back to a fixed English label instead of a resource.
        val linearLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER
        }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        linearLayout.layoutParams = params

        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = params
        }

        val textView = TextView(this).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            if (message != null)
                text = getText(message)
            else
                text = "Logging In ..."
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = params
        }

        linearLayout.addView(progressBar)
        linearLayout.addView(textView)

        val dialog = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setView(linearLayout)
        }.create()

        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }
        return dialog
    }

    /**
     * Requests a new secret for the chosen preference and updates the screen from the response.
     * Any error leaves the continue button bound here, so tapping it again retries.
     */
    private fun setupMFA() {

        // First, show the loading icon
        val loading = showLoadingDialog(R.string.message_generatingSecret)
        val preference = intent.extras?.getString("preference", "")
        val main = findViewById<View>(R.id.main_layout)

        // Needs the preference extra: with no extras, preference is null and this throws.
        val mfaPayload = MFAPreferencePayload(preference!!)
        val payload = UpdateUserMFAPayload(mfaPayload)
        // The callback runs with this activity as lifecycle owner. It dismisses the loading dialog
        // first, whatever the outcome.
        Petram.api.updateMFAPreference(applicationContext, payload).observe(this) { result ->
            loading.dismiss()
            // On error, nothing is saved and the screen keeps its first-step state.
            if (result.error != null) {
                IconSnackBar.error(
                    applicationContext,
                    R.string.message_failedUpdateUser,
                    resources,
                    main!!)
                return@observe
            }

            // Store the updated user of the current session
            result.user?.also {
                // Saves the user to storage and also sets it as the in-memory current user, so
                // both agree.
                Petram.storage.saveUser(applicationContext, it)
                Petram.user = it
            }

            // Show a QR Code containing the TOTP secret to present to the User's Authenticator app
            result.mfaResponse?.also {
                // With no mfaResponse or no secret, the dialog is already gone but the screen
                // stays unchanged.
                it.totpSecret?.also { secret ->
                    totpSecret = secret
                    val logo = main?.findViewById<ImageView>(R.id.img_logo)
                    // Encodes the secret string as plain text and puts the bitmap in the logo's
                    // ImageView.
                    val encoder = QRGEncoder(secret, null, "TEXT_TYPE", 200)
                    logo?.setImageBitmap(encoder.encodeAsBitmap())

                    val prompt = main?.findViewById<TextView>(R.id.promptview)
                    prompt?.text = getText(R.string.message_completeEnrollmentQR)
                    val btnCopyCode = main?.findViewById<MaterialButton>(R.id.btn_copy_code)
                    btnCopyCode?.visibility = View.VISIBLE
                    val btnCopyQrCode = main?.findViewById<MaterialButton>(R.id.btn_copy_qr_code)
                    btnCopyQrCode?.visibility = View.VISIBLE

                    val btnOk = main?.findViewById<MaterialButton>(R.id.btn_continue)
                    // Rebinding means a later tap goes to code verification instead of asking for
                    // another secret.
                    btnOk?.also { btn ->
                        btn.setText(R.string.message_continue)
                        btn.setOnClickListener {
                            showPasscodeEntry()
                        }
                    }

                }
            }
        }
    }

    /**
     * Opens the passcode screen through Petram.router, passing "authenticated" and the localized
     * verify-code title in the options.
     */
    private fun showPasscodeEntry() {

        val options = MFAPasscodeActivityOptions("authenticated",
            null,
            null,
            getText(R.string.title_verifyCode).toString(),
            false,
            null)
        Petram.router.mfaPasscode(
            this,
            options)
    }

}
