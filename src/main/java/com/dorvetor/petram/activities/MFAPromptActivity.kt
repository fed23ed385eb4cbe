/*
 * Shows a screen offering email, SMS or authenticator-code setup for a second login factor,
 * coloured from `Petram.config`. Each choice hands a method string to `Petram.router.mfaSetup`.
 * The "mandatory" extra decides what back and close do. When it is true or there are no extras,
 * back is ignored and close counts deferrals before routing home. Otherwise close just finishes.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Binder
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.SnackMessage
import com.dorvetor.petram.SnackMessageType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.squareup.picasso.Picasso

class MFAPromptActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfa_prompt)
        title = getText(R.string.title_secureLogin)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val mainLayout = findViewById<View>(R.id.main_layout)
        // `Petram.config` must already be loaded, or the `!!` throws; `parseColor` also throws on
        // a malformed colour string.
        mainLayout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val imageView = mainLayout?.findViewById<ImageView>(R.id.img_logo)
        val packageManager = applicationContext?.packageManager
        // Outside a binder call the calling UID is this process's own, so the drawable named
        // "logo" is looked up in the app's package; if none exists, `getIdentifier` gives 0 and
        // `getDrawable` throws.
        val packageName = packageManager?.getNameForUid(Binder.getCallingUid())
        val resourceId = resources?.getIdentifier("logo", "drawable", packageName)
        val drawable = resources?.getDrawable(resourceId!!)

        imageView?.setImageDrawable(drawable)

        // The onboarding logo URL is preferred, else the company logo URL, with the local drawable
        // as placeholder until loading ends.
        val config = Petram.config
        if (config != null) {
            val logoOnboardingUrl = config.assets.logoOnboardingUrl
            if (logoOnboardingUrl != null) {
                Picasso.get()
                    .load(logoOnboardingUrl.toString())
                    .placeholder(drawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(imageView)
            } else Picasso.get()
                .load(config.assets.companyLogoUrl.toString())
                .placeholder(drawable!!)
                .fit()
                .centerInside()
                .noFade()
                .into(imageView)
        }

        mainLayout?.findViewById<TextView>(R.id.promptview)
            ?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        val btnEmail = mainLayout?.findViewById<MaterialButton>(R.id.btn_email)
        // The four buttons all share the same secondary tint list.
        btnEmail?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())
        btnEmail?.setOnClickListener {
            chooseEmail()
        }

        val btnSms = mainLayout?.findViewById<MaterialButton>(R.id.btn_sms)
        btnSms?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())
        btnSms?.setOnClickListener {
            chooseSMS()
        }

        val btnTotp = mainLayout?.findViewById<MaterialButton>(R.id.btn_totp)
        btnTotp?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())
        btnTotp?.setOnClickListener {
            chooseOTP()
        }

        val btnClose = mainLayout?.findViewById<MaterialButton>(R.id.btn_close)
        btnClose?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())
        btnClose?.setOnClickListener {
            close()
        }
    }

    override fun onBackPressed() {
        // Without extras the back press is ignored as well
        val mandatory = intent?.extras?.getBoolean("mandatory", false) ?: true

        if (mandatory) {
            // do nothing
        } else
            super.onBackPressed()
    }

    private fun chooseEmail() {
        // The string passed to `mfaSetup` selects the factor; the SMS and TOTP handlers differ
        // only in it.
        Petram.router.mfaSetup(this, "email")
    }

    private fun chooseSMS() {
        Petram.router.mfaSetup(this, "sms")
    }

    private fun chooseOTP() {
        Petram.router.mfaSetup(this, "totp")
    }

    private fun close() {
        val mandatory = intent?.extras?.getBoolean("mandatory", false) ?: true

        if (mandatory) {
            window?.decorView?.findViewById<View>(android.R.id.content)?.rootView
            // The trailing `mandatory` is always true in this branch; a null user counts as not
            // mid-setup, and when this is false the user goes home with no message and no count
            // change.
            val twoFactorRequired = Petram.config!!.mfa.required() && !(Petram.user?.mfaSetupInProgress() ?: false) && mandatory
            val snackMessage = when {
                !twoFactorRequired -> null

                else -> {
                    val deferralCount = Petram.config!!.mfa.promptCount(applicationContext)

                    // Reaching five deferrals blocks closing: the error snack shows and the router
                    // is never called.
                    if (Petram.config!!.mfa.required() && deferralCount >= 5) {
                        IconSnackBar.error(applicationContext, R.string.message_twoFactorMandatory, resources, findViewById<View>(R.id.main_layout)).show()
                        return
                    }

                    val newDeferralCount = Petram.config!!.mfa.incrementPromptCount(applicationContext)
                    // Traced: count 3 becomes 4, leaving 1 (defer message); 4 becomes 5, leaving 0
                    // (configure message); 0 becomes 1, leaving 4, formatted into the setting
                    // message.
                    val deferralsRemaining = 5 - newDeferralCount

                    when (deferralsRemaining) {
                        0 -> SnackMessage(SnackMessageType.Info, null, R.string.message_configureTwoFactor)
                        1 -> SnackMessage(SnackMessageType.Info, null, R.string.message_deferTwoFactor)
                        else -> SnackMessage(SnackMessageType.Info, getString(R.string.message_deferTwoFactorSetting, deferralsRemaining))
                    }
                }
            }

            // `snackMessage` may be null here, when setup isn't required.
            Petram.router.home(this, snackMessage)
        } else {
            // Without the mandatory flag, closing simply returns to the previous screen.
            finish()
        }
    }
}
