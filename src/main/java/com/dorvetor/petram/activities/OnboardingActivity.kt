/*
 * Looks a user up by last name, date of birth and an employee id (or configured secret) field,
 * with every color, logo and hint taken from Petram.config. onCreate styles the views and wires
 * the listeners. The Next button runs lookup, which validates, counts the attempt, blocks the
 * screen with a progress dialog and observes the result of Petram.api.onboardingLookup. Success
 * opens SignupActivity with the returned OnboardingUser. On failure, provisionalUserWorkflow may
 * offer a new-hire prompt in place of the error snackbar once lookupAttempts reaches the
 * configured threshold; that counter is the only state the methods share.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.actions.getActionButton
import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.ProvisionalUser
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

/**
 * Onboarding lookup Activity
 * -----------------------------------------
 * To look themselves up, the user:
 * - enters last_name
 * - date of birth
 * - employee id (or secret field)
 *
 * A successful lookup continues to sign-up with the returned preliminary user.
 */
class OnboardingActivity : AppCompatActivity() {

    /**
     * Petram.config and its theme colors must be non-null here, because the many !! dereferences
     * throw otherwise. setContentView must come first, since every findViewById below depends on
     * the inflated layout.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Color.parseColor throws IllegalArgumentException on any theme string it cannot parse, so
        // each configured color must be a valid color string.
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toolbar.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val mainView = findViewById<View>(R.id.main_layout)
        mainView?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val pm = applicationContext?.getPackageManager()
        val packageName = pm?.getNameForUid(Binder.getCallingUid())
        // The drawable named "logo" is looked up by name in the package returned for the calling
        // uid, rather than referenced through a generated R id.
        var defaultLogoId : Int? = resources?.getIdentifier("logo", "drawable", packageName)
        val defaultLogoRes = resources?.getDrawable(defaultLogoId!!)
        val toolbarImg = mainView?.findViewById<ImageView>(R.id.toolbar_image)
        if (toolbarImg != null) {
            // The bundled logo is shown at once and is also passed to Picasso below as the
            // placeholder until the remote image arrives.
            toolbarImg.setImageDrawable(defaultLogoRes)
        }
        if ( Petram.config != null) {
            val config = Petram.config
            if (config != null) {
                val customLogoUrl = config.assets.logoOnboardingNavigationUrl
                // A configured onboarding navigation logo takes priority, and the company logo URL
                // is the fallback. fit() waits until the ImageView is measured before loading, and
                // noFade() swaps the image in without a crossfade.
                if (customLogoUrl != null) {
                    Picasso.get().load(customLogoUrl.toString())
                        .placeholder(defaultLogoRes!!)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(toolbarImg)
                } else {
                    Picasso.get().load(config.assets.companyLogoUrl.toString())
                        .placeholder(defaultLogoRes!!)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(toolbarImg)
                }
            }
        }

        // get theme colors from config
        val svgPicture = SVG.getFromString(SVGImage.lookupSVG(Petram.config!!.theme.secondaryColor))
        val svgDrawable = PictureDrawable(svgPicture.renderToPicture())
        val topImg = mainView?.findViewById<ImageView>(R.id.img_logo)
        topImg?.setImageDrawable(svgDrawable)

        // onboarding config --> customize fields based on config
        if ( Petram.config?.onboarding != null ) {
            val onboardingConfig = Petram.config?.onboarding

            // The secret field's hint is replaced only when the onboarding config names the field;
            // otherwise the layout's own hint stays.
            val employeeIdFieldLabel = onboardingConfig?.employeeIdField
            if ( employeeIdFieldLabel != null) {
                val employeeIdField = mainView.findViewById<TextInputEditText>(R.id.input_secret)
                val employeeIdFieldLayout = mainView.findViewById<TextInputLayout>(R.id.input_secret_layout)
                employeeIdFieldLayout.setHint(employeeIdFieldLabel)
            }
        }

        // Next Btn
        var icon = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_arrow_right)
            .color(Color.WHITE)
            .sizeDp(24)

        val nextBtn = mainView.findViewById<MaterialButton>(R.id.btn_next)
        // The relative variant places the arrow in the end slot, which is on the right in
        // left-to-right layouts.
        nextBtn.setCompoundDrawablesRelative(null, null, icon, null)
        nextBtn?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())

        // Sign Up Text
        val signupLink = mainView?.findViewById<TextView>(R.id.link_register)
        signupLink?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // This link hands control to Petram.router.login with this activity.
        signupLink?.setOnClickListener {
            Petram.router.login(this)
        }
        nextBtn?.setOnClickListener { lookup() }

        // the DOB input opens a date picker when it gains focus
        val dobEditText = mainView.findViewById<TextInputEditText>(R.id.input_dob)
        // The picker opens only when focus is gained, so tapping a field that already has focus
        // does not reopen it.
        dobEditText.setOnFocusChangeListener { v , hasFocus ->
            if ( hasFocus ) {
                showDatePicker()
            }
        }

        val lastNameLayout = findViewById<TextInputLayout>(R.id.input_last_name_layout)
        val dobLayout = findViewById<TextInputLayout>(R.id.input_dob_layout)
        val employeeIdLayout = findViewById<TextInputLayout>(R.id.input_secret_layout)

        val lastNamelayoutIcon = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_user)
            .color(Color.parseColor(Petram.config!!.theme.secondaryColor!!))
            .sizeDp(24)
            .paddingDp(3)
        lastNameLayout.setStartIconDrawable(lastNamelayoutIcon)
        // defaultHintTextColor applies while the field is unfocused, and setHintTextColor applies
        // to the focused, collapsed hint. The same three-step styling is repeated for the other
        // two layouts.
        lastNameLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        lastNameLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        lastNameLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))


        val dobLayoutIcon = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_birthday_cake)
            .color(Color.parseColor(Petram.config!!.theme.secondaryColor!!))
            .sizeDp(24)
            .paddingDp(3)

        dobLayout.setStartIconDrawable(dobLayoutIcon)
        dobLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        dobLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        dobLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val secretField = findViewById<TextInputEditText>(R.id.input_secret)
        val employeeLayoutIcon = IconicsDrawable(this.applicationContext)
            .icon(FontAwesome.Icon.faw_user_secret)
            .color(Color.parseColor(Petram.config!!.theme.secondaryColor!!))
            .sizeDp(24)
            .paddingDp(3)
        employeeIdLayout.setStartIconDrawable(employeeLayoutIcon)
        employeeIdLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        employeeIdLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        employeeIdLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
    }

    /**
     * Whatever is picked overwrites the date field's text, so the field always holds a yyyy-MM-dd
     * string.
     */
    private fun showDatePicker() {
        val mainView = findViewById<View>(R.id.main_layout)
        val dobEditText = mainView.findViewById<TextInputEditText>(R.id.input_dob)
        val dialog = SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback { view, year, month, day ->
                val iso8601Date = String.format("%d-%02d-%02d", year, month + 1, day)
                dobEditText.setText(iso8601Date, TextView.BufferType.EDITABLE)
            }
            .defaultDate(1980, 0, 1)
            .build()

        dialog.show()
    }

    /**
     * Counts the lookups that passed validation since this activity instance was created, or since
     * the user last answered No to the new-hire prompt. It is a plain field, so it starts again at
     * 0 whenever the activity is recreated.
     */
    var lookupAttempts = 0
    private fun lookup() {
        if (!validate()) {
            return
        }

        // The count goes up before the request is sent, so the failure handler sees a count that
        // includes the current attempt.
        lookupAttempts += 1

        // The dialog cannot be cancelled; the first step of the result observer is what dismisses
        // it.
        val progressDialog = showProgressDialog()

        val lastNameField = findViewById<TextInputEditText>(R.id.input_last_name)
        val dobField = findViewById<TextInputEditText>(R.id.input_dob)
        val employeeIdField = findViewById<TextInputEditText>(R.id.input_secret)

        val lastName = lastNameField.text.toString()
        val dob = dobField.text.toString()
        val employeeId = employeeIdField.text.toString()

        Petram.analytics.track(AnalyticEvent.onboardingLookup(applicationContext))
        // The result is observed with this activity as the lifecycle owner, so the callback is
        // tied to the activity's lifecycle.
        Petram.api.onboardingLookup(
            applicationContext,
            lastName,
            dob,
            employeeId,

            ).observe(this) {
            progressDialog.dismiss()

            val mainView = findViewById<View>(R.id.main_layout)

            // On error, the snackbar appears only when the new-hire prompt was not shown. The else
            // branch assumes that preliminaryUser is non-null whenever error is null.
            if (it.error != null) {
                if ( !provisionalUserWorkflow() ) {
                    IconSnackBar.error(
                        applicationContext,
                        it.error!!.detail,
                        resources,
                        mainView
                    )
                        .show()
                }

                return@observe
            }
            else {
                proceedToSignUp(it.preliminaryUser!!)
            }
            }

    }


    /**
     * ProvisionalUser Workflow
     * ------------------------------------------------------------------------
     * Once the configured number of lookups has been reached, offers to continue
     * as a new hire. Returns true when that prompt is shown.
     */
    private fun provisionalUserWorkflow(): Boolean {
        // config.onboarding, enableNewHireUx and attemptsBeforeNewHirePrompt must all be non-null,
        // because the !! dereferences throw otherwise.
        if ( !Petram.config!!.onboarding!!.enableNewHireUx!! ) {
            return false
        }

        // Example: with attemptsBeforeNewHirePrompt = 2, the first failure has count 1 and returns
        // false, so the snackbar shows. The second failure has count 2 and opens the prompt.
        if ( lookupAttempts < Petram.config!!.onboarding!!.attemptsBeforeNewHirePrompt!! ) {
            return false
        }

        val alert = MaterialDialog(this)
        // Both action buttons are tinted with the secondary color inside the show listener.
        alert.setOnShowListener {
            alert.getActionButton(com.afollestad.materialdialogs.WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            alert.getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        }

        val newHirePrompt = Petram.config?.onboarding?.newHirePromptText
        // The configured prompt text is used when present; otherwise the message_newHire string
        // resource becomes the title.
        if ( newHirePrompt == null || alert.title(null, newHirePrompt) == null) {
            alert.title(R.string.message_newHire)
        }

        // Yes reads the three fields again when tapped, so any edits made after the lookup are
        // carried into the ProvisionalUser that goes to Petram.router.onboardNewUser.
        alert.positiveButton(R.string.button_title_yes) {
            val lastNameField = findViewById<TextInputEditText>(R.id.input_last_name)
            val dobField = findViewById<TextInputEditText>(R.id.input_dob)
            val employeeIdField = findViewById<TextInputEditText>(R.id.input_secret)

            val lastName = lastNameField.text.toString()
            val dob = dobField.text.toString()
            val employeeId = employeeIdField.text.toString()

            val user = ProvisionalUser(lastName, dob, employeeId)
            Petram.router.onboardNewUser(this, user)
        }

        // Answering No resets the counter, so a full new run of failed lookups is needed before
        // the prompt appears again.
        alert.negativeButton(R.string.button_title_no) {
            lookupAttempts = 0;
        }

        alert.show()
        return true
    }

    /**
     * Each field is checked even after an earlier one fails, so all the errors show at once. Only
     * emptiness is tested, so a whitespace-only value passes. The method returns true only when
     * all three fields are non-empty.
     */
    private fun validate(): Boolean {
        var status = true
        val lastNameField = findViewById<TextInputEditText>(R.id.input_last_name)
        val dobField = findViewById<TextInputEditText>(R.id.input_dob)
        val employeeIdField = findViewById<TextInputEditText>(R.id.input_secret)

        val validateLastName = lastNameField.text.toString().length > 0
        if ( !validateLastName ) {
            lastNameField.setError(getString(R.string.error_emptyLastName))
            status = false;
        }

        val validateDOB = dobField.text.toString().length > 0
        if ( !validateDOB ) {
            dobField.setError(getString(R.string.error_emptyDOB))
            status = false;
        }

        val validateEmployeeId = employeeIdField.text.toString().length > 0
        if ( !validateEmployeeId ) {
            // The employee id error names the configured field label through the error_fieldLabel
            // format string, and the generic error_emptyEEID message is used when no label is
            // configured.
            val expectedEmployeeIDFieldName = com.dorvetor.petram.Petram.config?.onboarding?.employeeIdField
            if ( expectedEmployeeIDFieldName != null ) {
                employeeIdField.setError(getString(R.string.error_fieldLabel, expectedEmployeeIDFieldName))
            }
            else {
                employeeIdField.setError(getString(R.string.error_emptyEEID))
            }
            status = false
        }

        return status
    }

    private fun proceedToSignUp(preliminaryUser: OnboardingUser)
    {
        // The OnboardingUser travels as an extra under the key "preliminary_user", which
        // SignupActivity must read with the same key. putExtra requires the type to be Parcelable
        // or Serializable. This activity is not finished, so it stays on the back stack.
        val intent = Intent(this@OnboardingActivity, SignupActivity::class.java)
        intent.putExtra("preliminary_user", preliminaryUser)
        startActivity(intent)
    }

    /**
     * Show a non-cancelable progress dialog while the lookup request is processed
     */
    private fun showProgressDialog(): AlertDialog
    {
        val context = this

        // VIEW_ROOT
        val ll = LinearLayout(context)
        ll.setOrientation(LinearLayout.HORIZONTAL)
        // Padding values here are raw pixels, not dp, so their apparent size changes with screen
        // density.
        ll.setPadding(30, 30, 30, 30)
        ll.setGravity(Gravity.CENTER)
        var llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.setLayoutParams(llParam)

        // PROGRESS_BAR
        val progressBar = ProgressBar(context)
        progressBar.setIndeterminate(true)
        // The 30px of end padding on the spinner is what separates it from the text.
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.setLayoutParams(llParam)

        // PROGRESS_BAR_TEXT
        llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(context)
        tvText.setText(R.string.message_locating)
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.setTextSize(20f)
        tvText.setLayoutParams(llParam)

        ll.addView(progressBar)
        ll.addView(tvText)

        val builder = AlertDialog.Builder(context)
        // Because the dialog cannot be cancelled, the back button cannot dismiss it; only the
        // lookup observer does.
        builder.setCancelable(false)
        builder.setView(ll)

        val dialog = builder.create()
        // The window attributes are changed after show(), and both dimensions are set to wrap
        // content so the dialog fits its row rather than the default dialog width.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
        }

        // The caller keeps this reference and must dismiss the dialog itself, since it cannot be
        // closed any other way.
        return dialog
    }
}
