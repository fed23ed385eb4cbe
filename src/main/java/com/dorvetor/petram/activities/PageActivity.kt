/*
 * Hosts one page, chosen by the intent's "page_id" extra, inside a PageFragment and wires the
 * toolbar and menu around it. onCreate also records diagnostic keys, shows a snack bar if a JSON
 * "message" extra came with the intent, and prepares shake detection. On the home page it also
 * loads the toolbar logo, validates the authentication provider and may route to the MFA prompt.
 * The shake listener is built in onCreate, registered in onResume and unregistered in onPause, so
 * shakes only trigger a reload while the activity is in the foreground.
 */
package com.dorvetor.petram.activities

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Binder
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.SnackMessage
import com.dorvetor.petram.SnackMessageType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.ui.misc.ShakeDetector
import com.dorvetor.petram.ui.page.PageFragment
import com.squareup.picasso.Picasso

class PageActivity : BaseActivity() {

    /**
     * These stay null until detectShake runs; the safe calls in onResume and onPause do nothing
     * while they are unset.
     */
    private var mSensorManager: SensorManager? = null
    private var mAccelerometer: Sensor? = null
    private var mShakeDetector: ShakeDetector? = null

    // Deserializes JSON into the reified type using a Gson TypeToken
    private inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The !! throws if the extra is absent, so every caller must supply "page_id".
        val pageID = intent.extras?.getString("page_id")!!

        // The fragment is only added on first creation, since the fragment manager restores it
        // after recreation; commitNow attaches it synchronously before the remaining setup.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PageFragment.newInstance(pageID, intent.extras?.getString("menu_id")))
                .commitNow()
        }

        // Anonymous sessions are reported with the user id "public".
        val userId = Petram.user?.id ?: "public"
        Petram.diagnostics?.log("Showing page activity $pageID")
        Petram.diagnostics?.setCustomKey("page_id", pageID)
        Petram.diagnostics?.setCustomKey("logged_in", Petram.isLoggedIn())
        Petram.diagnostics?.setCustomKey("user_id", userId)

        this.setupStatusAndToolbar(toolbar)
        this.setupMenu(savedInstanceState, toolbar)
        // The logo, auth validation and MFA prompt only apply when this page is the application's
        // home page.
        if (pageID == Petram.application!!.home().id) {
            this.configureHome()
        }

        this.handleMessage()
        this.detectShake()

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // Registration here is paired with the unregister in onPause, so the accelerometer is only
        // sampled between these two calls.
        mSensorManager?.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        mSensorManager?.unregisterListener(mShakeDetector)
        super.onPause()
    }

    private fun detectShake() {
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        mAccelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        val activity = this

        mShakeDetector = ShakeDetector()
        mShakeDetector!!.setOnShakeListener(object : ShakeDetector.OnShakeListener {
            // The shake count is ignored; each callback reloads the current activity through the
            // router.
            override fun onShake(count: Int) {
                Petram.router.reload(activity)
            }
        })
    }

    private fun configureHome() {
        val packageManager = applicationContext?.packageManager
        // The package name found for the calling uid is used to look up a drawable named "logo",
        // which serves as the placeholder for the remote logos below.
        val packageName = packageManager?.getNameForUid(Binder.getCallingUid())

        val resources = this.resources
        val resID = resources?.getIdentifier("logo", "drawable", packageName)
        val logo = resources?.getDrawable(resID!!)
        val companyLogo = findViewById<ImageView>(R.id.toolbar_image)
        companyLogo?.setImageDrawable(logo)
        companyLogo?.setOnLongClickListener {
            this.toggleAuthenticationProvider()
            true
        }

        Petram.authenticationProvider?.validate(this)

        // The navigation logo URL is preferred; only when it is null is the company logo URL
        // loaded instead.
        Petram.config?.let { it ->
            val logoURL = it.assets.logoNavigationUrl
            logoURL?.let {

                val requestCreator = Picasso.get().load(logoURL.toString())
                requestCreator.placeholder(logo!!).fit().centerInside().noFade().into(companyLogo)
            }
            if (logoURL == null) {
                val companyLogoUrl = it.assets.companyLogoUrl
                val requestCreator = Picasso.get().load(companyLogoUrl.toString())
                requestCreator.placeholder(logo!!).fit().centerInside().noFade().into(companyLogo)
            }
        }


        // The promptShown flag is set before routing, and the result of mfa.required() is passed
        // along to the prompt.
        if (Petram.isLoggedIn() && Petram.config!!.mfa.shouldShowPrompt()) {
            Petram.config!!.mfa.promptShown = true
            Petram.router.mfaPrompt(this, Petram.config!!.mfa.required())
        }

    }

    private fun handleMessage() {
        // Without a "message" extra no snack bar is shown.
        val messageString = intent.extras?.getString("message") ?: return
        val layout = findViewById<View>(R.id.main_layout)
        val gson = Gson()
        val message: SnackMessage = gson.fromJson(messageString)
        // Only the Error type gets the error style; every other type uses the success style. A
        // text message wins over a resource id, and if both are null nothing is shown.
        when (message.type) {
            SnackMessageType.Error -> {
                if (message.message != null) {
                    IconSnackBar.error(applicationContext, message.message!!, resources, layout).show()
                } else if (message.resID != null) {
                    IconSnackBar.error(applicationContext, message.resID!!, resources, layout).show()
                }
            }
            else -> {
                if (message.message != null) {
                    IconSnackBar.success(applicationContext, message.message!!, resources, layout).show()
                } else if (message.resID != null) {
                    IconSnackBar.success(applicationContext, message.resID!!, resources, layout).show()
                }
            }
        }
    }

    /*
     Presents the authentication provider when it is not live.
     Triggered by a long press on the toolbar logo.
     */
    private fun toggleAuthenticationProvider() {
        val authProvider = Petram.authenticationProvider
        // Nothing happens when there is no provider or it is already live.
        if (authProvider != null && !authProvider.live) {
            Toast.makeText(this, R.string.message_presentAuth, Toast.LENGTH_SHORT).show()
            authProvider.present(this)
        }
    }
}
