/*
 * A signup screen that styles its toolbar, step circles and input fields from Petram.config,
 * collects the account details, and then runs a chain of network calls. A tap on submit runs
 * validate, which returns a NewUser or null; a NewUser goes to completeOnboarding, then to login,
 * then to fetchCurrentUser, and finally to router.reload. One progress dialog is shared by login
 * and fetchCurrentUser and is dismissed only in the last step. Petram.config is dereferenced with
 * !! throughout onCreate and validate, so it must be set before this activity starts.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.os.Binder
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.NewUser
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.ui.misc.CircularTextView
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso

/**
 * Each network result is observed with this activity as the owner, and every error path ends in an
 * IconSnackBar placed on main_layout.
 */
class SignupActivity : AppCompatActivity() {
    /**
     * Read from the "preliminary_user" extra and null if that extra is missing or of another type;
     * validate dereferences it with !! once every check passes.
     */
    var preliminaryUser: OnboardingUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Called before super.onCreate and setContentView so that the inflated layout uses this
        // theme.
        setTheme(R.style.ThemeOverlay_AppCompat_Light)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signup)

        // get a reference to the incoming OnboardingUser object
        preliminaryUser = intent.extras?.getSerializable("preliminary_user") as? OnboardingUser

        //layout
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)

        // style the navigation bar items and the background of the main layout
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        // The toolbar and main_layout share onboardingLoginBackgroundColor; Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        toolbar.setBackgroundColor(
            Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor)
        )

        val mainLayout = this.findViewById<View>(R.id.main_layout)
        mainLayout?.setBackgroundColor(
            Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor)
        )

        // Outside an incoming binder call, getCallingUid returns this process's own uid, so the
        // lookup searches this app's package for a drawable named "logo"; getIdentifier returns 0
        // when there is none.
        val name: String? = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val resId = this.resources?.getIdentifier("logo", "drawable", name)

        // The bundled logo is shown at once and also serves as the Picasso placeholder while a
        // remote logo loads.
        val defaultDrawable = this.resources?.getDrawable(resId!!)
        val toolbarImage: ImageView? = mainLayout?.findViewById(R.id.toolbar_image)
        toolbarImage?.setImageDrawable(defaultDrawable)

        if (Petram.config != null) {
            // The onboarding navigation logo takes priority, and companyLogoUrl is the fallback.
            // fit() waits until the ImageView is measured, centerInside keeps the aspect ratio,
            // and noFade swaps the image without animation.
            if (Petram.config!!.assets.logoOnboardingNavigationUrl != null) {
                Picasso.get()
                    .load(Petram.config!!.assets.logoOnboardingNavigationUrl.toString())
                    .placeholder(defaultDrawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            } else {
                Picasso.get()
                    .load(Petram.config!!.assets.companyLogoUrl.toString())
                    .placeholder(defaultDrawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            }
        }

        // load the svg icon
        val svg = SVG.getFromString(SVGImage.signupSVG(Petram.config!!.theme.secondaryColor))
        // The SVG markup is generated with secondaryColor, parsed by AndroidSVG and rendered once
        // to a Picture; the PictureDrawable then replays that Picture.
        val svgDrawable = PictureDrawable(svg.renderToPicture())
        val imgLogo: ImageView? = mainLayout?.findViewById(R.id.img_logo)
        imgLogo?.setImageDrawable(svgDrawable)

        // fill the circle components with their accent colors
        val stepOneCircle: CircularTextView = mainLayout.findViewById(R.id.step_one_circle)
        // setSolidColor takes the raw colour string, while the labels below need it parsed to an
        // int first.
        stepOneCircle.setSolidColor(Petram.config!!.theme.secondaryColor)

        val stepTwoCircle: CircularTextView = mainLayout.findViewById(R.id.step_two_circle)
        stepTwoCircle.setSolidColor(Petram.config!!.theme.secondaryColor)

        // style the circle labels
        val stepOneLabel: TextView = mainLayout.findViewById(R.id.step_one_label)
        stepOneLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        val stepTwoLabel: TextView = mainLayout.findViewById(R.id.step_two_label)
        stepTwoLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        //style the custor icon section
        val usernameInput: TextInputEditText = this.findViewById(R.id.input_username)
        val usernameLayout: TextInputLayout = this.findViewById(R.id.input_username_layout)

        // The same var is reassigned for each field's FontAwesome glyph, and each drawable is
        // tinted secondaryColor at 20dp with 3dp of padding.
        var icon = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_user)
        val uName = icon.color(Color.parseColor(Petram.config!!.theme.secondaryColor)).sizeDp(20)
            .paddingDp(3)
        usernameLayout.startIconDrawable = uName
        // The hint is black while collapsed, and the secondary colour list applies to the focused
        // or floating hint.
        usernameLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        usernameLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        usernameLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val emailInput: TextInputEditText = this.findViewById(R.id.input_email)
        val emailLayout: TextInputLayout = this.findViewById(R.id.input_email_layout)

        icon = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_envelope)
        val em =
            icon.color(Color.parseColor(Petram.config!!.theme.secondaryColor)).sizeDp(20).paddingDp(
                    3
                )
        emailLayout.startIconDrawable = em
        emailLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        emailLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        emailLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        // Both fields start with the onboarding email. Because username needs at least 6
        // characters, a shorter email fails validation until it is edited.
        this.preliminaryUser?.emailAddress?.let {
            // Set the text for both username and email address for now
            usernameInput.setText(it, TextView.BufferType.EDITABLE)
            emailInput.setText(it, TextView.BufferType.EDITABLE)
        }

        // configure the secureTextEntryInput
        val pWord: TextInputLayout = this.findViewById(R.id.input_password_layout)
        icon = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_lock)
        val pass = icon.color(Color.parseColor(Petram.config!!.theme.secondaryColor)).sizeDp(20)
            .paddingDp(3)
        pWord.startIconDrawable = pass
        pWord.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        pWord.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        pWord.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val confirmPWord: TextInputLayout = this.findViewById(R.id.input_confirm_password_layout)
        // The confirm field reuses the lock drawable instance created for the password field.
        confirmPWord.startIconDrawable = pass
        confirmPWord.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        confirmPWord.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        confirmPWord.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val mobileLayout: TextInputLayout = this.findViewById(R.id.input_mobile_layout)
        icon = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_mobile)
        val mobile =
            icon.color(Color.parseColor(Petram.config!!.theme.secondaryColor)).sizeDp(20).paddingDp(
                    3
                )
        mobileLayout.startIconDrawable = mobile
        mobileLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        mobileLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        mobileLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        // Both helpers look views up by id, so they must run after setContentView.
        configureElectronicRecords()
        configureTermsOfUse()

        val btnSubmit = this.findViewById<MaterialButton>(R.id.btn_submit)
        btnSubmit?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        // Every tap goes through validation; once the progress dialog is up, it is modal and not
        // cancelable.
        btnSubmit.setOnClickListener(View.OnClickListener {
            submit()
        })
    }

    /**
     * When validate returns null, nothing is sent, because the field errors and snackbars were
     * already shown there. Otherwise the call is made behind a blocking dialog.
     */
    private fun submit() {
        val validated = validate()

        if (validated != null) {
            val dialog = this.showProgressDialog("Signing Up ...")

            val mainLayout = this.findViewById<View>(R.id.main_layout)
            // The dialog is dismissed before the response is checked. An error shows its detail
            // and stops the chain; success records completedOnboarding for the preliminary user's
            // id, then logs in with the username and password just entered.
            Petram.api.completeOnboarding(validated).observe(this) { response ->
                dialog.dismiss()

                response.error?.let {
                    IconSnackBar.error(
                        applicationContext,
                        it.detail,
                        resources,
                        mainLayout
                    ).show()
                    return@observe
                }

                Petram.analytics.track(
                    AnalyticEvent.completedOnboarding(
                        applicationContext,
                        validated.onboardingUser.id
                    )
                )

                login(validated)
            }
        }
    }

    /**
     * The error path dismisses its own dialog. On success the same dialog stays up and is passed
     * to fetchCurrentUser, so the spinner continues until the user has loaded.
     */
    private fun login(user: NewUser) {

        val dialog = this.showProgressDialog("Logging In...")

        Petram.api.login(applicationContext, user.username, user.password)
            .observe(this) { response ->
                val mainLayout = this.findViewById<View>(R.id.main_layout)

                response.error?.let {
                    dialog.dismiss()

                    IconSnackBar.error(
                        applicationContext,
                        it.detail,
                        resources,
                        mainLayout
                    ).show()

                    return@observe
                }

                // response.token!! assumes that a response with no error carries a token. The
                // token is persisted and set globally before the user fetch, because the next
                // request needs its userId.
                Petram.storage.saveToken(applicationContext, response.token!!)
                Petram.token = response.token!!
                fetchCurrentUser(response.token!!, dialog)
            }
    }

    /**
     * Dismisses the dialog it receives in every outcome. If the fetch fails, the token saved by
     * login stays in storage and in Petram.token.
     */
    private fun fetchCurrentUser(token: Token, dialog: AlertDialog) {
        val mainLayout = this.findViewById<View>(R.id.main_layout)
        Petram.api.currentUser(applicationContext, token.userId).observe(this) {
            dialog.dismiss()
            it.error?.let { error ->
                IconSnackBar.error(
                    applicationContext,
                    error.detail,
                    resources,
                    mainLayout
                ).show()
                return@observe
            }

            // The user is persisted and assigned globally before the router reloads, so the next
            // screen can read it.
            Petram.storage.saveUser(applicationContext, it.user!!)
            Petram.user = it.user!!

            Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))


            // This local token is the messaging token, not the auth Token parameter it shadows. It
            // is registered only when one exists and Petram.customClient is false.
            val token = Petram.messagingToken
            if (token != null && !Petram.customClient) {
                Petram.api.registerToken(applicationContext, token)
            }

            Petram.router.reload(this)
        }
    }

    /**
     * All checks run even after one fails, so every invalid field shows its error at the same
     * time; any failure makes the result null. The electronic records switch never blocks signup;
     * only its state is passed on.
     */
    private fun validate(): NewUser? {
        val mainLayout = this.findViewById<View>(R.id.main_layout)
        val switchTermsOfUse = this.findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        val switchElectronicRecords = this.findViewById<SwitchCompat>(R.id.switch_electronic_records)
        var result = true

        if (!switchTermsOfUse.isChecked) {
            IconSnackBar.error(
                applicationContext,
                "You must agree to the terms of use before proceeding.",
                resources,
                mainLayout
            ).show()
            result = false
        }

        val username: TextInputEditText = this.findViewById(R.id.input_username)
        val password: TextInputEditText = this.findViewById(R.id.input_password)
        val confirmPassword: TextInputEditText = this.findViewById(R.id.input_confirm_password)
        val mobile: TextInputEditText = this.findViewById(R.id.input_mobile)
        val email: TextInputEditText = this.findViewById(R.id.input_email)

        // An empty username also fails the length check below, so its message replaces this one.
        // For example, "" ends up showing "Username must be at least 6 characters".
        if (username.text.toString().isEmpty()) {
            username.error = "Username cannot be empty"
            result = false
        }

        if (username.text.toString().length < 6) {
            username.error = "Username must be at least 6 characters"
            result = false
        }

        // Config.password.validate yields a single PasswordError, or null when the password
        // passes, so only one password rule is reported at a time. Each branch sets the same
        // message on the field and in a snackbar.
        val passwordError = Petram.config!!.password.validate(password.text.toString())

        passwordError?.let {
            when (it) {
                Config.PasswordError.MinimumLengthError -> {
                    // error_passCharacter is formatted with the configured minLength.
                    password.error =
                        getString(R.string.error_passCharacter, Petram.config!!.password.minLength)
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passCharacter, Petram.config!!.password.minLength),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireUppercaseError -> {
                    password.error = getString(R.string.error_passUppercase)
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passUppercase),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireLowercaseError -> {
                    password.error = getString(R.string.error_passLowercase)
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passLowercase),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireSymbolError -> {
                    password.error = getString(R.string.error_passSymbol)
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passSymbol),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireNumberError -> {
                    password.error = getString(R.string.error_passNumeric)
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passNumeric),
                        resources,
                        mainLayout
                    ).show()
                }
            }
            result = false
        }

        // This is an exact string comparison, and a mismatch marks the confirm field rather than
        // the password field.
        if (password.text.toString() !=
            confirmPassword.text.toString()
        ) {
            confirmPassword.error =
                "Password and confirm password must match"
            IconSnackBar.error(
                applicationContext,
                "Password and confirm password must match",
                resources,
                mainLayout
            ).show()
            result = false
        }

        val mobileStr = mobile.text.toString()

        // the mobile number is optional; a parse failure only marks the field
        if (mobileStr.isNotEmpty()) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            try {
                // US is the default region, so a number without a +country prefix is read as a US
                // number. The parsed result is discarded, and the raw string is what goes into
                // NewUser.
                phoneUtil.parse(
                    mobileStr,
                    "US"
                )
            } catch (e: NumberParseException) {
                mobile.error = e.localizedMessage
            }
        }

        val emailStr = email.text.toString()

        // An empty address also fails the pattern check below, so the "valid email address"
        // message ends up replacing this one.
        if (emailStr.isEmpty()) {
            email.error = "Email Address cannot be empty"
            result = false
        }

        // Patterns.EMAIL_ADDRESS must match the whole string, so surrounding spaces fail the
        // check.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            email.error = "Email Address must be a valid email address"
            result = false
        }

        // The arguments are, in order: preliminary user, username, password, mobile (possibly
        // empty), the electronic records switch state, and email.
        if (result) {
            return NewUser(
                this.preliminaryUser!!,
                username.text.toString(),
                password.text.toString(),
                mobileStr,
                switchElectronicRecords.isChecked,
                emailStr
            )
        }

        return null
    }

    /**
     * When electronicRecordsUrl is missing, the switch and label become INVISIBLE and keep their
     * space; the switch then keeps its layout default, and validate still reads that value.
     */
    private fun configureElectronicRecords() {
        val mainLayout = this.findViewById<View>(R.id.main_layout)
        val electronicRecordsLabel = this.findViewById<TextView>(
                                                    R.id.label_electronic_records
                                                )
        val switchElectronicRecords = this.findViewById<SwitchCompat>(
                                                        R.id.switch_electronic_records
                                                    )

        val url = Petram.config?.urls?.electronicRecordsUrl

        if (url != null) {
            val textColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
            val clickableColor = Color.parseColor(Petram.config!!.theme.secondaryColor)
            val str = "I accept the app for receiving Electronic Records"

            val spannable = SpannableString(str)
            spannable.setSpan(ForegroundColorSpan(textColor), 0, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(clickableColor), 31, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            electronicRecordsLabel.setText(spannable, TextView.BufferType.SPANNABLE)
            // The whole label opens the URL, not only the coloured words.
            electronicRecordsLabel.setOnClickListener {
                Petram.router.web(this, url.toString())
            }
        } else {
            switchElectronicRecords.visibility = View.INVISIBLE
            electronicRecordsLabel.visibility = View.INVISIBLE
        }
    }

    private fun configureTermsOfUse() {
        val mainLayout = this.findViewById<View>(R.id.main_layout)
        val termsOfUseLabel = this.findViewById<TextView>(R.id.label_terms_of_use)

        val textColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
        val clickableColor = Color.parseColor(Petram.config!!.theme.secondaryColor)
        val str = "I accept the Terms Of Use"

        val spannable = SpannableString(str)
        spannable.setSpan(ForegroundColorSpan(textColor), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(clickableColor), 13, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        termsOfUseLabel.setText(spannable, TextView.BufferType.SPANNABLE)
        termsOfUseLabel.setOnClickListener {
            // termsOfUseUrl is read at tap time through config!!, unlike the electronic records
            // URL, which is captured once.
            Petram.router.web(this, Petram.config!!.urls.termsOfUseUrl.toString())
        }
    }

    /**
     * Builds a spinner beside a title inside a dialog that cannot be cancelled; the caller owns
     * the returned dialog and must dismiss it. Padding values are in pixels.
     */
    private fun showProgressDialog(title: String): AlertDialog {
        val context = this
        val progress = LinearLayout(context)

        progress.orientation = LinearLayout.HORIZONTAL
        progress.setPadding(30, 30, 30, 30)
        progress.gravity = Gravity.CENTER
        var layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.gravity = Gravity.CENTER
        progress.layoutParams = layoutParams

        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        // The spinner shares the container's params object; the text gets a new instance below.
        progressBar.layoutParams = layoutParams

        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.gravity = Gravity.CENTER
        val tvText = TextView(context)
        tvText.text = title
        tvText.setTextColor(Color.parseColor("#000000"))
        // The TextView textSize property is in sp, so this is 20sp.
        tvText.textSize = 20.toFloat()
        tvText.layoutParams = layoutParams

        progress.addView(progressBar)
        progress.addView(tvText)

        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setView(progress)
        val dialog = builder.create()
        dialog.show()

        // The size is changed after show(), once the window exists. copyFrom keeps the window's
        // current attributes, and only the width and height are replaced with wrap content.
        val window: Window? = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        return dialog
    }
}
