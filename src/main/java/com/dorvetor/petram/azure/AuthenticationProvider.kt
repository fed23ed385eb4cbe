/*
 * Connects the Petram platform login to an Azure AD single-account MSAL client. register installs
 * a callback that builds one provider from the Azure configuration and sets its debug flag, and
 * inflate writes that configuration to a cache file and creates the MSAL app asynchronously.
 * challenge and logout go through the app field and do nothing until it exists, while validate
 * inflates and retries instead. Account results flow into updateAccount, which tracks loggedIn
 * and, when a held account disappears, hands off to platformLogout to choose between a platform
 * logout and a new sign-in challenge.
 */
package com.dorvetor.petram.azure

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AuthenticationProviderRegistration
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.networking.UserResponse
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException

import java.io.File
import java.util.HashMap
import java.util.UUID

class AuthenticationProvider(val config: Config.Authentication.AzureConfiguration) : com.dorvetor.petram.models.AuthenticationProvider {
	/**
	 * Written only by updateAccount: true while a non-null account is held.
	 */
	private var _loggedIn: Boolean = false
	override val loggedIn get() = _loggedIn
	override val live get() = config.enabled
	/**
	 * Null until inflate's listener reaches onCreated; every MSAL call uses app?, so calls made
	 * before then are silently skipped.
	 */
	internal var app: ISingleAccountPublicClientApplication? = null
	private var context: Context? = null
	private var account: IAccount? = null
	private var debug: Boolean = false
	private val tag = TAG
	/**
	 * Random per provider instance and sent with every telemetry payload, so events from one
	 * instance can be grouped.
	 */
	private val session = UUID.randomUUID().toString()
	
	/**
	 * Produces nothing unless debug is true, so calls made before register assigns debug are
	 * dropped; telemetry also needs the context stored by inflate.
	 */
	internal fun updateLogging(text: String) {
		if (debug) {
			Log.d(tag, text)
			context?.let {
				val payload = hashMapOf("text" to text, "session" to session)
				Petram.analytics.track(AnalyticEvent.telemetry(it, "AZURE_AD", payload))
			}
		}
	}
	
	internal fun updateAccount(account: IAccount?, activity: Activity) {
		if (account != null) {
			this.account = account
			this._loggedIn = true
		} else {
			this.account = null
			// if we were previously set to logged in, to fail the azure check log out
			if (loggedIn && Petram.isLoggedIn()) {
				updateLogging("Account was empty, logging out")
				platformLogout(activity)
			}
			// Cleared only after the check above, because that check needs the previous value.
			this._loggedIn = false
		}
	}
		
	fun inflate(context: Context?, callback: ((Boolean) -> Unit)? = null) {
		Log.d(TAG, "Inflating Azure configuration")
		this.context = context
		// The context field is still overwritten with null before returning false.
		if (context == null) { return callback?.invoke(false) ?: Unit }
		// When configFileData returns null, nothing is created and the callback is never invoked.
		config.configFileData()?.let {
			val file = writeConfigFile(context, it)
			updateLogging("Creating file ${file.path} with data: $it")
			try {
				// Creation finishes asynchronously through the listener; the catch only covers
				// exceptions thrown synchronously by this call.
				PublicClientApplication.createSingleAccountPublicClientApplication(context, file, object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
					override fun onError(exception: MsalException) {
						updateLogging(exception.toString())
						callback?.invoke(false)
					}
					
					override fun onCreated(application: ISingleAccountPublicClientApplication) {
						updateLogging("createSingleAccountPublicClientApplication completed")
						app = application
						callback?.invoke(true)
					}
				})
			} catch (exception: Exception) {
				updateLogging("Failed to create single account application for Azure: $exception")
				callback?.invoke(false)
			}
		}
	}
	
	private fun writeConfigFile(context: Context, fileData: String): File {
		// Fixed name in the cache directory, so each inflate overwrites the previous file.
		val file = File(context.cacheDir, "azure_config.json")
		file.writeText(fileData)
		return file
	}
	
	private fun handleAuthInteractiveCallback(activity: Activity, callback: (Boolean) -> Unit): AuthenticationCallback =
		AuthInteractiveCallback(this, activity, callback)
	
	companion object : AuthenticationProviderRegistration {
		val TAG = "AZURE_PROVIDER"
		
		override fun register(data: HashMap<String, Any>?) {
			val name = "azure"
			// The callback runs later with a context and config; it creates a provider only while
			// Petram has none, so repeated runs keep the first one.
			Petram.callbacks[name] = { context, config ->
				if (Petram.authenticationProvider == null) {
					Log.d(TAG, "Registering Azure Authenticate provider")
					config?.authentication?.let {
						it.azure?.let { configuration ->
							Log.d(TAG, "Received Azure configuration")
							val handler = AuthenticationProvider(configuration)
							// A missing or non-Boolean value becomes null. An explicit local flag
							// wins even when false: debug=false with telemetryEnabled true leaves
							// debug off.
							val flag = data?.get("debug") as? Boolean
							handler.updateLogging("Inflated Azure configuration, local debug: $flag")
							if (flag != null) {
								// if the local flag is set, then trust it
								handler.updateLogging("Azure AD Debug Mode: $flag")
								handler.debug = flag
							} else {
								if (configuration.telemetryEnabled) {
									handler.updateLogging("Azure AD Telemetry Enabled: $flag")
									handler.debug = true
								}
							}
							Petram.authenticationProvider = handler
						}
					}
				}
			}
		}
	}
	
	internal fun afterLogin(activity: Activity, token: Token, dialog: AlertDialog) {
		val layout = activity.findViewById<View>(android.R.id.content)
		// The first child of the activity's content view is used as the snackbar anchor, and this
		// cast fails if that child is not a ViewGroup.
		val container = (layout as ViewGroup).getChildAt(0) as ViewGroup
		Petram.storage.saveToken(activity.applicationContext, token)
		Petram.token = token
		updateLogging("Azure AD: Fetching Enspire user")
		val data = Petram.api.currentUser(activity.applicationContext, token.userId)
		// Observes on the process lifecycle rather than the activity's. The dialog is dismissed
		// for both outcomes, and a null error is taken to mean user is present.
		data.observe(ProcessLifecycleOwner.get(), Observer { response: UserResponse ->
			dialog.dismiss()
			val error = response.error
			if (error != null) {
				updateLogging("Azure AD: Failed to fetch Enspire user, error: $error")
				IconSnackBar.error(
					activity.applicationContext,
					error.detail,
					activity.applicationContext.resources,
					container
				).show()
			} else {
				updateLogging("Azure AD: Saving Enspire user, cleanup")
				Petram.storage.saveUser(activity.applicationContext, response.user!!)
				Petram.user = response.user!!
				val registered = Petram.messagingToken
				// Push registration is skipped when no messaging token exists or a custom client
				// is in use.
				if (registered != null && !Petram.customClient) {
					Petram.api.registerToken(activity.applicationContext, registered)
				}
				Petram.analytics.track(AnalyticEvent.loggedIn(activity.applicationContext))
				Petram.router.reload(activity)
			}
		})
	}
	
	/**
	 * Builds and shows a non-cancelable dialog that the caller must dismiss, as afterLogin does
	 * once the user request completes.
	 */
	internal fun showLoadingDialog(activity: Activity, resId: Int? = null): AlertDialog {
		val container = LinearLayout(activity)
		container.orientation = LinearLayout.HORIZONTAL
		container.setPadding(30, 30, 30, 30)
		container.gravity = Gravity.CENTER
		// shared by the container and the progress bar
		val containerParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).also { it.gravity = Gravity.CENTER }
		container.layoutParams = containerParams
		
		val progressBar = ProgressBar(activity)
		progressBar.isIndeterminate = true
		progressBar.setPadding(0, 0, 30, 0)
		progressBar.layoutParams = containerParams
		
		val textParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		).also { it.gravity = Gravity.CENTER }
		val text = TextView(activity)
		// A null resId falls back to the literal text.
		resId?.let { text.setText(it) } ?: text.setText("Authenticating...")
		text.setTextColor(Color.parseColor("#000000"))
		text.setTextSize(20f)
		text.layoutParams = textParams
		
		container.addView(progressBar)
		container.addView(text)
		
		val builder = AlertDialog.Builder(activity)
		builder.setCancelable(false)
		builder.setView(container)
		val dialog = builder.create()
		dialog.show()
		// Adjusted after show() so that the window exists; width and height are set to wrap the
		// content.
		dialog.window?.let {
			val layoutParams = WindowManager.LayoutParams()
			layoutParams.copyFrom(it.attributes)
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
			it.attributes = layoutParams
		}
		return dialog
	}
	
	override fun present(activity: Activity) {
		challenge(activity, IgnoreChallengeResult)
	}
	
	override fun challenge(activity: Activity, callback: (Boolean) -> Unit) {
		// Scopes are copied from config into an array; the result is handled by
		// AuthInteractiveCallback together with the caller's callback.
		app?.signIn(activity, "", config.scopes.toTypedArray(), handleAuthInteractiveCallback(activity, callback))
	}
	
	/**
	 * Only the MSAL session is ended here; the platform is logged out through updateAccount(null)
	 * only if an account was held and the platform is still logged in.
	 */
	override fun logout(activity: Activity) {
		app?.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback {
			override fun onSignOut() {
				updateLogging("Azure AD signed out")
				updateAccount(null, activity)
			}
			
			override fun onError(exception: MsalException) {
				updateLogging("Azure AD Sign out failed: $exception")
			}
		})
	}
	
	internal fun platformLogout(activity: Activity) {
		// Decision order: no platform session means no action, a null user means logout, and a
		// non-external user means no action. For an external user, a last tenant equal to
		// config.tenantId means logout, another tenant means a challenge with logout only on
		// failure, and a null or empty list means logout.
		if (!Petram.isLoggedIn()) { return }
		Petram.user?.let { user ->
			if (!user.external) {
				return
			}
			user.azureTenantIds?.lastOrNull()?.let {
				if (it == config.tenantId) {
					Petram.logout(activity)
				} else {
					challenge(activity) { success ->
						if (!success) {
							updateLogging("Authentication challenge failed")
							Petram.logout(activity)
						}
					}
				}
			} ?: Petram.logout(activity)
			return
		}
		Petram.logout(activity)
	}
	
	override fun validate(activity: Activity) {
		updateLogging("Validating configuration.. $app")
		// Both account callbacks send the account to updateAccount only while the platform is
		// logged in, so a null account there can trigger platformLogout.
		app?.getCurrentAccountAsync(object : ISingleAccountPublicClientApplication.CurrentAccountCallback {
			override fun onAccountLoaded(activeAccount: IAccount?) {
				if (!Petram.isLoggedIn()) {
					updateLogging("Enspire is not logged in, signing out")
					platformLogout(activity)
				} else {
					updateLogging("Found Azure AD account, account loaded")
					updateAccount(activeAccount, activity)
				}
			}

			override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {
				if (!Petram.isLoggedIn()) {
					updateLogging("Enspire is not logged in, signing out")
					platformLogout(activity)
				} else {
					updateLogging("Found Azure AD account, account changed")
					updateAccount(currentAccount, activity)
				}
			}

			override fun onError(exception: MsalException) {
				updateLogging("app.exception $exception")
				updateLogging(exception.toString())
			}
		}) ?: inflate(activity.applicationContext) { success ->
			if (success) {
				validate(activity)
			}
		}
	}
	
	override fun exclusive(): Boolean {
		return false
	}
}
