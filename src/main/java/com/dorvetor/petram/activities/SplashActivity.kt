/*
 * Launch screen: it logs, runs Petram.setup with the application context, then on first creation
 * shows a SplashFragment built from two optional intent extras.
 */
package com.dorvetor.petram.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.splash.SplashFragment

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        Petram.diagnostics?.log("Showing splash activity")
        Petram.setup(applicationContext)

        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SplashFragment.newInstance(extractDeepLink(), extractClientID()))
                    .commitNow()
        }
    }

    private fun extractClientID(): String? {
        return this.intent.extras?.getString("client_id")
    }

    /**
     * The message_id extra serves as the deep link; it is null when there are no extras or no such
     * key.
     */
    private fun extractDeepLink(): String? {
        return this.intent.extras?.getString("message_id")
    }

}
