/*
 * Runs the sign-up screen. onCreate colors the toolbar, logo, text fields, step badges and consent
 * switches from Petram.config's theme, assets and urls, then wires the submit button and the login
 * link. Tapping submit calls validate, which checks names, email, password and the terms-of-use
 * switch and builds an AppUser carrying any provisional user parsed from the launching intent.
 * That user goes to Petram.api.completeAppOnboarding, then login with the same username and
 * password, then fetchCurrentUser; each request starts only from the previous one's observer
 * callback on this activity. Petram.config must be non-null throughout, since nearly every color
 * is read through a !! assertion.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PictureDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Binder
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils

import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AppUser
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.ProvisionalUser
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso

class NewUserActivity : AppCompatActivity() {

    /**
     * Stays null unless the launching intent carries a "provisional_user" JSON extra; validate
     * passes it as the last AppUser argument either way.
     */
    var provisional : ProvisionalUser? = null

    private inline fun <reified T> Gson.fromJson(json: String): T = fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user)
        // A missing extras bundle and a missing key both give null here, so the Gson parse below
        // is skipped and provisional stays null.
        val provisionalJson = intent.extras?.getString("provisional_user")
        if (provisionalJson != null)
        {
            // The anonymous TypeToken subclass supplies the full ProvisionalUser type to Gson;
            // malformed JSON throws from this call and stops onCreate.
            provisional = Gson().fromJson(provisionalJson, object : TypeToken<ProvisionalUser>() {}.type)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse, so every theme color string read
        // in this class must be in that form.
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toolbar.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val global_view = findViewById<View>(R.id.main_layout)
        global_view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))
        // The package name found for this uid is the package searched for the bundled "logo"
        // drawable below.
        val nameForUid = applicationContext.packageManager?.getNameForUid(Binder.getCallingUid())

        val id = resources?.getIdentifier("logo", "drawable", nameForUid)
        // getIdentifier returns 0 when no such drawable exists, and getDrawable(0) then throws, so
        // the bundled logo is required.
        val logo = resources?.getDrawable(id!!)

        val toolbarImage = global_view?.findViewById<ImageView?>(R.id.toolbar_image)
        toolbarImage?.setImageDrawable(logo)

        // The bundled logo is already in place before Picasso runs, and it is also passed as
        // Picasso's placeholder, so the toolbar shows it until the remote image arrives.
        Petram.config?.let {
            val logoUrl = it.assets.logoOnboardingNavigationUrl

            // The onboarding navigation logo is preferred; only when it is null does the general
            // company logo URL load. fit() waits for the ImageView to be measured, then scales the
            // image inside it without a fade.
            if (logoUrl != null) {
                Picasso.get().load(logoUrl.toString()).placeholder(logo!!).fit().centerInside().noFade().into(toolbarImage)
            } else {
                Picasso.get().load(it.assets.companyLogoUrl.toString()).placeholder(logo!!).fit().centerInside().noFade().into(toolbarImage)
            }
        }

        // SVGImage.signupSVG builds SVG markup colored with the theme's secondary color; it is
        // rendered once to a Picture and shown as a PictureDrawable.
        val signupSvg = SVG.getFromString(SVGImage.signupSVG(Petram.config!!.theme.secondaryColor))
        val svgDrawable = PictureDrawable(signupSvg.renderToPicture())
        val img = global_view?.findViewById<ImageView?>(R.id.img_logo)
        img?.setImageDrawable(svgDrawable)

        // The 24dp white arrow is placed at the end side of the submit button; the relative
        // variant puts it on the left in right-to-left layouts.
        val btnIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_arrow_right).color(Color.WHITE).sizeDp(24)

        val submit = global_view.findViewById<MaterialButton>(R.id.btn_submit)
        submit.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        submit.setCompoundDrawablesRelative(null, null, btnIcon, null)
        val login = global_view?.findViewById<TextView>(R.id.link_register)
        login?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // The login link hands control to the router; this activity does not finish itself here.
        login?.setOnClickListener{
            Petram.router.login(this)
        }
        // The click listener runs submit, which does nothing further when validation fails.
        submit?.setOnClickListener {
            submit()
        }

        //Log In Icons
        val input_email_layout = findViewById<TextInputLayout>(R.id.input_email_layout)
        val emailIcon = IconicsDrawable(applicationContext).
                icon(FontAwesome.Icon.faw_envelope).
                color( Color.parseColor(Petram.config!!.theme.secondaryColor)).
                sizeDp(20).paddingDp(3)

        // Each input layout gets the same treatment: a secondary-colored start icon, a black hint
        // while unfocused, a secondary-colored floating hint and box stroke.
        input_email_layout.startIconDrawable = emailIcon
        input_email_layout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        input_email_layout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        input_email_layout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val passwordIcon = IconicsDrawable(applicationContext).
                icon(FontAwesome.Icon.faw_lock).
                color( Color.parseColor(Petram.config!!.theme.secondaryColor)).
                sizeDp(20).paddingDp(3)

        val input_password_layout = findViewById<TextInputLayout>(R.id.input_password_layout)
        input_password_layout.startIconDrawable = passwordIcon
        input_password_layout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        input_password_layout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        input_password_layout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val input_confirmPassword_layout = findViewById<TextInputLayout>(R.id.input_confirm_password_layout)
        // The same passwordIcon drawable instance is reused for the confirm-password field, just
        // as nameIcon is shared by both name fields.
        input_confirmPassword_layout.startIconDrawable = passwordIcon
        input_confirmPassword_layout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        input_confirmPassword_layout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        input_confirmPassword_layout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        //Personal Icons
        val nameIcon = IconicsDrawable(applicationContext).
                icon(FontAwesome.Icon.faw_user).
                color( Color.parseColor(Petram.config!!.theme.secondaryColor)).
                sizeDp(20).paddingDp(3)

        val lastName_layout = findViewById<TextInputLayout>(R.id.input_last_name_layout)
        lastName_layout.startIconDrawable = nameIcon
        lastName_layout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        lastName_layout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        lastName_layout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val firstName_layout = findViewById<TextInputLayout>(R.id.input_first_name_layout)
        firstName_layout.startIconDrawable = nameIcon
        firstName_layout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        firstName_layout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        firstName_layout.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val toolbar_profile = findViewById<TextView>(R.id.txtView_profile)
        val toolbar_emailPassword = findViewById<TextView>(R.id.txtView_emailPassword)
        val toolbar_profile_label = findViewById<TextView>(R.id.txtView_profile_label)
        val toolbar_emailPassword_label = findViewById<TextView>(R.id.txtView_emailPassword_label)

        toolbar_profile_label.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toolbar_emailPassword_label.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))


        // A background can be one of several Drawable subclasses, each recolored through a
        // different API; a background of any other type keeps its color from the layout.
        val profileBackground = toolbar_profile.background

        if (profileBackground is ShapeDrawable) {
            profileBackground.paint.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        } else if (profileBackground is GradientDrawable) {
            profileBackground.setColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        } else if (profileBackground is ColorDrawable) {
            profileBackground.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        }

        val emailPasswordBackground = toolbar_emailPassword.background

        if (emailPasswordBackground is ShapeDrawable) {
            emailPasswordBackground.paint.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        } else if (emailPasswordBackground is GradientDrawable) {
            emailPasswordBackground.setColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        } else if (emailPasswordBackground is ColorDrawable) {
            emailPasswordBackground.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        }

        // Both consent rows are set up after the rest of the screen; each reads Petram.config
        // again itself.
        configureElectronicRecords()
        configureTermsOfUse()

    }

    /**
     * Colors the electronic-records switch and label. When the config has no electronic-records
     * URL, both views are made INVISIBLE rather than GONE, so they still take up their space.
     */
    private fun configureElectronicRecords() {
        val global_view = findViewById<View>(R.id.main_layout)
        val electronicRecordsConfirmationLabel = findViewById<TextView>(R.id.label_electronic_records)
        // Fetched as a plain View and cast to SwitchCompat below; the cast throws
        // ClassCastException if the layout uses another widget type.
        val electronicRecordsConfirmationSwitch = findViewById<View>(R.id.switch_electronic_records)

        // ColorStateList takes the first state set that matches, so the checked entry must come
        // first; the empty set after it matches every remaining state. Checked thumbs use the
        // secondary color and unchecked thumbs white.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(
                Color.parseColor(Petram.config!!.theme.secondaryColor),
                Color.WHITE)
        val colorList = ColorStateList(states, colors)

        // Alpha 128 of 255 makes the track half transparent: a secondary color of #2196F3 gives a
        // track of #802196F3.
        val trackColor = ColorUtils.setAlphaComponent(Color.parseColor(Petram.config!!.theme.secondaryColor), 128)

        (electronicRecordsConfirmationSwitch as SwitchCompat).setTrackTintList(ColorStateList.valueOf(trackColor))
        electronicRecordsConfirmationSwitch.setThumbTintList(colorList)

        // Both safe calls yield null when config or urls is absent, which selects the run branch
        // that hides the row.
        val electronicRecordsUrl = Petram.config?.urls?.electronicRecordsUrl

        electronicRecordsUrl?.let { url ->
            // Create the SpannableString
            val textColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
            val clickableColor = Color.parseColor(Petram.config!!.theme.secondaryColor)


            val termsTextFull = "I accept the app for receiving Electronic Records"
            val spannableString = SpannableString(termsTextFull)

            // Set the color for the regular text
            val regularTextColorSpan = ForegroundColorSpan(textColor)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either
            // edge; the end offset is exclusive.
            spannableString.setSpan(regularTextColorSpan, 0, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Set the color for the "Electronic Records" text
            val linkTextColorSpan = ForegroundColorSpan(clickableColor)
            spannableString.setSpan(linkTextColorSpan, 31, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Assign the SpannableString to the TextView
            electronicRecordsConfirmationLabel.setText(spannableString, TextView.BufferType.SPANNABLE)
            // The whole label is clickable, not just the colored words; the click opens the URL
            // through the router's web screen.
            electronicRecordsConfirmationLabel.setOnClickListener {
                Petram.router.web(this, url.toString())
            }
        } ?: run {
            electronicRecordsConfirmationSwitch.setVisibility(View.INVISIBLE)
            electronicRecordsConfirmationLabel.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Builds the terms-of-use row the same way, but it is never hidden. Its URL is read only when
     * the label is tapped, and then with !!.
     */
    private fun configureTermsOfUse() {
        val global_view = findViewById<View>(R.id.main_layout)
        val termsOfUseConfirmationSwitch = findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(
                Color.parseColor(Petram.config!!.theme.secondaryColor),
                Color.WHITE)
        val colorList = ColorStateList(states, colors)

        val trackColor = ColorUtils.setAlphaComponent(Color.parseColor(Petram.config!!.theme.secondaryColor), 128)

        termsOfUseConfirmationSwitch.setTrackTintList(ColorStateList.valueOf(trackColor))
        termsOfUseConfirmationSwitch.setThumbTintList(colorList)
        val termsOfUseConfirmationLabel = findViewById<TextView>(R.id.label_terms_of_use)
        // Create the SpannableString


        val textColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
        val clickableColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val spannableString = SpannableString("I accept the Terms Of Use")

        // Set the color for the first 13 characters
        val firstTextColorSpan = ForegroundColorSpan(textColor)
        spannableString.setSpan(firstTextColorSpan, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set the color for the remaining characters
        val secondTextColorSpan = ForegroundColorSpan(clickableColor)
        spannableString.setSpan(secondTextColorSpan, 13, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Assign the SpannableString to the TextView
        termsOfUseConfirmationLabel.setText(spannableString, TextView.BufferType.SPANNABLE)
        // Config and its termsOfUseUrl are read at click time, so they reflect Petram.config as it
        // is when the user taps.
        termsOfUseConfirmationLabel.setOnClickListener {
            Petram.router.web(this, Petram.config!!.urls.termsOfUseUrl.toString())
        }

    }

    /**
     * Entry point of the sign-up chain: validate, completeAppOnboarding, login, fetchCurrentUser,
     * router reload.
     */
    private fun submit() {
        // validate has already put errors on the fields or shown a snackbar when it returns null,
        // so submit just stops with no dialog.
        val user = validate() ?: return
        // The dialog is not cancelable, which blocks further taps until the observer below
        // dismisses it.
        val progress = showProgressDialog()
        val global_view = findViewById<View>(R.id.main_layout)

        // The observer is bound to this activity's lifecycle, so the callback is dropped if the
        // activity is destroyed first.
        Petram.api.completeAppOnboarding(user).observe(this) { response ->
            progress.dismiss()

            // The let result feeds elseExec, which receives null exactly when response.error is
            // null; its block calls login with the same credentials the user just entered.
            response.error?.let {
                IconSnackBar.error(applicationContext, it.detail, resources, global_view).show()
            }.elseExec {
                login(user)
            }
        }
    }


//region Account Creation

    private fun login(user: AppUser) {
        // A second non-cancelable dialog with the logging-in message; the onboarding dialog was
        // dismissed before this call.
        val progress = showProgressDialog(R.string.message_loggingIn)

        // user.username is the text of the email field, because validate fills username and email
        // from the same input.
        Petram.api.login(applicationContext, user.username, user.password).observe(this) { response ->
            val global_view = findViewById<View>(R.id.main_layout)
            // Only the error branch dismisses the dialog here; the other branch passes it on so it
            // stays visible until the user fetch finishes.
            response.error?.let {
                progress.dismiss()
                IconSnackBar.error(applicationContext, it.detail, resources, global_view).show()
            }.elseExec {
                // The token is saved to storage and kept on Petram before the user fetch, which
                // needs token.userId. The !! assertions require a token whenever there is no
                // error.
                Petram.storage.saveToken(applicationContext, response.token!!)
                Petram.token = response.token!!
                fetchCurrentUser(response.token!!, progress)
            }
        }
    }

    /**
     * Ends the chain. It dismisses the dialog it was given in every case, and on error the user
     * stays on this screen with their input intact.
     */
    private fun fetchCurrentUser(token: Token, progress: AlertDialog) {
        val global_view = findViewById<View>(R.id.main_layout)

        Petram.api.currentUser(applicationContext, token.userId).observe(this) { response ->
            progress.dismiss()

            response.error?.let {
                IconSnackBar.error(applicationContext, it.detail, resources, global_view).show()
            }.elseExec {
                // The user is stored locally and kept on Petram before analytics and the router
                // run, so later screens can read it.
                Petram.storage.saveUser(applicationContext, response.user!!)
                Petram.user = response.user!!
                // Two events are tracked, in this order: completed onboarding, tagged with the new
                // user's id, then logged in.
                Petram.analytics.track(AnalyticEvent.completedOnboarding(applicationContext, response.user!!.id))
                Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))

                val messagingToken = Petram.messagingToken
                // The messaging token is registered only if one is already known and
                // Petram.customClient is false.
                if (messagingToken != null && !Petram.customClient) {
                    Petram.api.registerToken(applicationContext, messagingToken)
                }

                // Reload runs last, after token and user are both set.
                Petram.router.reload(this)
            }
        }
    }

//endregion
//region Validation

    private fun validateName() : Boolean {
        // Each check runs on its own, so an empty first and last name both get marked in one pass.
        // The null checks and the isEmpty checks write the same messages.
        var valid = true

        val firstName = findViewById<TextInputEditText>(R.id.input_first_name)
        val lastName = findViewById<TextInputEditText>(R.id.input_last_name)

        if (lastName.text == null) {
            lastName.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (firstName.text == null) {
            firstName.error = getString(R.string.error_emptyFirstName)
            valid = false
        }

        // text.toString() on a null Editable gives "null", so this isEmpty test alone catches only
        // an empty, non-null text.
        if (firstName.text.toString().isEmpty()){
            firstName.error = getString(R.string.error_emptyFirstName)
            valid = false
        }

        if (lastName.text.toString().isEmpty()){
            lastName.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        return valid
    }

    /**
     * Marks the password fields and returns false on any failure. Rule violations also show a
     * snackbar, while a mismatch only marks the confirm field.
     */
    private fun validatePassword() : Boolean {
        val global_view = findViewById<View>(R.id.main_layout)
        val password = findViewById<TextInputEditText>(R.id.input_password)
        val confirmPassword = findViewById<TextInputEditText>(R.id.input_confirm_password)
        var valid = true

            if (password.text == null) {
                password.error = getString(R.string.error_emptyPassword)
                valid = false
            }

            if (confirmPassword.text == null) {
                confirmPassword.error = getString(R.string.error_emptyPassword)
                valid = false
            }

        // Compared as plain strings, so trailing spaces count as a mismatch.
        if(password.text.toString()!=confirmPassword.text.toString()){
            confirmPassword.error = getString(R.string.error_matchPass)
            valid = false
        }

        // Config.password.validate reports at most one rule as a PasswordError, or null when all
        // rules pass; each case below maps it to its own message.
        val pwError = Petram.config!!.password.validate(password.text.toString())

        if (pwError != null) {
            when (pwError) {
                Config.PasswordError.RequireLowercaseError -> {
                    password.error = getString(R.string.error_passLowercase)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passLowercase), resources, global_view).show()
                    valid = false
                }

                Config.PasswordError.RequireUppercaseError -> {
                    password.error = getString(R.string.error_passUppercase)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passUppercase), resources, global_view).show()
                    valid = false
                }

                Config.PasswordError.RequireNumberError -> {
                    password.error = getString(R.string.error_passNumeric)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passNumeric), resources, global_view).show()
                    valid = false
                }

                Config.PasswordError.RequireSymbolError -> {
                    password.error = getString(R.string.error_passSymbol)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passSymbol), resources, global_view).show()
                    valid = false
                }

                // error_passCharacter is a format string filled with minLength, for example 8
                // gives the message for eight characters.
                Config.PasswordError.MinimumLengthError -> {
                    password.error = getString(R.string.error_passCharacter, Petram.config!!.password.minLength)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passCharacter, Petram.config!!.password.minLength), resources, global_view).show()
                    valid = false
                }
            }
        }

        // This length check runs whatever validate returned, so with a minLength of 8 a
        // 5-character password fails here even if validate reported nothing.
        if(password.text.toString().length<Petram.config!!.password.minLength){
            password.error = getString(R.string.error_passCharacter, Petram.config!!.password.minLength)
            IconSnackBar.error(applicationContext, getString(R.string.error_passCharacter, Petram.config!!.password.minLength), resources, global_view).show()
            valid = false
        }


        return valid
    }

    /**
     * Rejects empty text and anything Patterns.EMAIL_ADDRESS does not match; an empty string also
     * fails the pattern, so it ends up with the pattern message.
     */
    private fun validateEmail() : Boolean {
        val userName = findViewById<TextInputEditText>(R.id.input_email)
        var valid = true

        if (userName.text == null) {
            userName.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (userName.text.toString().isEmpty()){
            userName.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(userName.text.toString()).matches()) {
            userName.error = "Email Address must be a valid email address"
            valid = false
        }
        return valid
    }

    /**
     * Only the terms-of-use switch is checked here; its snackbar is the sole feedback, since
     * switches have no error text.
     */
    private fun validateConsent() : Boolean {
        val global_view = findViewById<View>(R.id.main_layout)
        val termsOfUseConfirmationSwitch = findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        val electronicRecordsConfirmationSwitch = findViewById<SwitchCompat>(R.id.switch_electronic_records)
        var valid = true

        if(!termsOfUseConfirmationSwitch.isChecked){
            IconSnackBar.error(applicationContext, "You must agree to the terms of use before proceeding.", resources, global_view).show()
            return false
        }

        return valid
    }

    /**
     * Every validator runs even after one fails, with no short-circuit, so the user sees all field
     * errors at once. The AppUser is built only when all four pass.
     */
    private fun validate() : AppUser? {
        var valid = true

        if (!validateName()) valid = false
        if (!validateEmail()) valid = false
        if (!validatePassword()) valid = false
        if (!validateConsent()) valid = false

        if (valid) {
            val email = findViewById<TextInputEditText>(R.id.input_email)
            // Username and email both come from input_email, so the account's username is the
            // email address.
            val username = findViewById<TextInputEditText>(R.id.input_email)
            val firstName = findViewById<TextInputEditText>(R.id.input_first_name)
            val lastName = findViewById<TextInputEditText>(R.id.input_last_name)

            // The argument order is username, password, email, first name, last name, provisional
            // user; changing it would silently swap values of the same type.
            return AppUser(
                    username.text.toString(),
                    findViewById<TextInputEditText>(R.id.input_password).text.toString(),
                    email.text.toString(),
                    firstName.text.toString(),
                    lastName.text.toString(),
                    provisional
            )
        }

        return null
    }
//endregion
//region Utilities

    private fun showProgressDialog(@StringRes res: Int? = null) : AlertDialog {
        // The dialog content is built in code: an indeterminate spinner and a message side by
        // side, centered.
        val ll = LinearLayout(this)
        ll.orientation = LinearLayout.HORIZONTAL
        // Padding values are raw pixels, not dp, so the spacing looks smaller on denser screens.
        ll.setPadding(30, 30, 30, 30)
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = llParam
        // A fresh LayoutParams is made for the text view so it does not share the spinner's
        // instance.
        llParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(this)
        // With no resource id given, the sign-up message is shown; login passes message_loggingIn
        // instead.
        res?.let { tvText.setText(it) } ?: run { tvText.setText(R.string.message_signUp) }
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20.toFloat()
        tvText.layoutParams = llParam
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = AlertDialog.Builder(this)
        // Back presses and outside taps cannot close it; only the dismiss calls in the network
        // observers do.
        builder.setCancelable(false)
        builder.setView(ll)
        val dialog = builder.create()
        // The window's attributes are rewritten only after show(). copyFrom keeps every other
        // attribute, and only width and height become WRAP_CONTENT so the dialog shrinks to its
        // content.
        dialog.show()
        val window = dialog.window
        window?.let {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(it.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        // Callers own the returned dialog and must dismiss it on every path.
        return dialog
    }
//endregion
}
