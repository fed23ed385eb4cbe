/*
 * Shows a splash screen while Petram.load fetches the application and its config, then either
 * moves on or shows a prompt for a forced update or a failure. onActivityCreated resets the view
 * and sends each load result to handleResponse. A response with an app is stored in Petram's
 * shared state; unless a forced update applies, every registered callback runs and finish hands
 * off to the router. Forced updates and failures reuse one label and button, wired to updateApp or
 * reload. resetState runs before each load so the progress indicator and logo show again.
 */
package com.dorvetor.petram.ui.splash

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.networking.ApplicationResponse
import com.dorvetor.petram.ui.home.SplashViewModel
import com.squareup.picasso.Picasso

class SplashFragment : Fragment() {

    companion object {
        /**
         * Both ids are stored as fragment arguments, nulls included; messageID and clientID read
         * them back on each access, so they outlive recreation of the fragment.
         */
        fun newInstance(messageID: String? = null, clientID: String? = null) :
                SplashFragment {
            val instance = SplashFragment()
            instance.arguments = Bundle().apply {
                putString("message_id", messageID)
                putString("client_id", clientID)
            }
            return instance
        }
    }

    val messageID: String? get() = arguments?.getString("message_id")
    val clientID: String? get() = arguments?.getString("client_id")

    private lateinit var viewModel: SplashViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so view exists and the reset can style it before any load
        // result arrives.
        resetState()

        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        // clientID is passed only on this first load; reload passes nulls instead.
        Petram.load(this.context, clientID = clientID)
            .observe(this, Observer {

                handleResponse(it)

            })
    }

    private fun handleResponse(res: ApplicationResponse) {

        if (res.app != null) {
            Petram.application = res.app
            // Config is asserted whenever app is present, so a response with an app but no config
            // throws here.
            Petram.config = res.config!!
            Petram.diagnostics?.log("handleResponse, set Petram.config")

            // The update prompt needs both a forceUpdate entry and a true result from
            // shouldForceUpdate; a null result counts as false. Otherwise each callback receives
            // the new config before navigation.
            if (
                Petram.config?.forceUpdate != null
                && (Petram.config?.forceUpdate?.shouldForceUpdate(requireContext())
                    ?: false)) {

                handleForceUpdate(Petram.config!!.forceUpdate!!)
            } else {
                for ((_, callback) in Petram.callbacks) {
                    callback(requireContext(), res.config!!)
                }
                finish()
            }

        } else {
            // With or without an error object the same handleError path runs, and the shown
            // message does not depend on it.
            res.error?.let {
                handleError(it)
            } ?: run {
                handleError(null)
            }
        }
    }

    private fun finish() {

        // The token is registered only when a user is set, a token exists and customClient is
        // false.
        if (Petram.user != null) {
            Petram.messagingToken?.let {
                if (!Petram.customClient) {
                    Petram.api.registerToken(
                        requireActivity().applicationContext,
                        it)
                }
            }
        }

        // A message id routes to that inbox entry; without one the router opens home.
        messageID?.let { mID ->
            Petram.router.inbox(activity, mID)
        } ?: Petram.router.home(activity)
    }

    /**
     * Views are looked up on every call, and the safe calls make this a no-op once the view is
     * gone. androidMinimumVersion is asserted non-null for the label text.
     */
    private fun handleForceUpdate(forceUpdate: Config.ForceUpdate) {
        val label: AppCompatTextView? = view?.findViewById(R.id.error_label)
        val progress: ProgressBar? = view?.findViewById(R.id.progressIndicator)
        val button: MaterialButton? = view?.findViewById(R.id.btn_action)

        label?.visibility = View.VISIBLE
        button?.visibility = View.VISIBLE
        progress?.visibility = View.INVISIBLE

        label?.text =
            getString(R.string.message_appOutOfDate, forceUpdate.androidMinimumVersion!!)
        button?.setText(R.string.message_updateApp)
        button?.setOnClickListener {
            updateApp()
        }
    }

    private fun handleError(error: com.dorvetor.petram.networking.Error?) {
        val label: AppCompatTextView? = view?.findViewById(R.id.error_label)
        val progress: ProgressBar? = view?.findViewById(R.id.progressIndicator)
        val button: MaterialButton? = view?.findViewById(R.id.btn_action)

        label?.visibility = View.VISIBLE
        button?.visibility = View.VISIBLE
        progress?.visibility = View.INVISIBLE

        // TODO : handle error codes
        label?.setText(R.string.message_loadApp)
        button?.setText(R.string.message_reload)
        button?.setOnClickListener {
            reload()
        }
    }

    /**
     * The config URL wins; otherwise the market scheme is tried, and if no activity handles it the
     * https store page is opened instead.
     */
    private fun updateApp() {
        val url = Petram.config?.urls?.androidAppUrl
        if (url != null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
        } else {
            val appPackageName = this.context?.packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
    }

    private fun reload() {
        resetState()
        // When skipInitialLoad returns true nothing is loaded, and the view stays in its reset
        // state with progress showing.
        if (!Petram.skipInitialLoad(this.context)) {
            Petram.load(this.context, null, null, true).observe(this, Observer {
                handleResponse(it)
            })
        }
    }

    private fun resetState() {
        val button: MaterialButton? = view?.findViewById(R.id.btn_action)
        button?.visibility = View.INVISIBLE

        val label: AppCompatTextView? = view?.findViewById(R.id.error_label)
        label?.visibility = View.INVISIBLE

        val imageView: ImageView? = view?.findViewById(R.id.logoView)
        // splash_logo, colorSplash and colorAccent are looked up by name under the package
        // resolved from the calling uid; getIdentifier returns 0 for a missing name, and the
        // lookups that follow then throw.
        val packageName = context?.packageManager?.getNameForUid(Binder.getCallingUid())
        val logoResourceID = resources?.getIdentifier("splash_logo", "drawable", packageName)
        val logoPlaceholder = resources?.getDrawable(logoResourceID!!)
        imageView?.setImageDrawable(logoPlaceholder)

        val splashColorResourceID = resources?.getIdentifier("colorSplash", "color", packageName)
        val accentColorResourceID = resources?.getIdentifier("colorAccent", "color", packageName)

        val splashColor = splashColorResourceID?.let { resources?.getColor(it) }
        val accentColor = accentColorResourceID?.let { resources?.getColor(it) }
        view?.setBackgroundColor(splashColor!!)

        val progress: ProgressBar? = view?.findViewById(R.id.progressIndicator)
        progress?.visibility = View.VISIBLE

        // Against a white background a white spinner would not show, so the accent color tints it;
        // any other background gets white.
        if (splashColor != null && splashColor == Color.WHITE) {
            // White splash background, tint with the accent color
            progress?.indeterminateDrawable?.setColorFilter(
                accentColor!!,
                PorterDuff.Mode.MULTIPLY)
        } else {
            progress?.indeterminateDrawable?.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.MULTIPLY)
        }

        // Config is null before the first successful load, so only the bundled logo shows then; on
        // reload the remote logo replaces it, with the bundled one as placeholder.
        Petram.config?.let {
            Picasso.get()
                .load(it.assets.splashScreenLogoUrl.toString())
                .placeholder(logoPlaceholder!!)
                .fit()
                .noFade()
                .into(imageView)
        }
    }
}
