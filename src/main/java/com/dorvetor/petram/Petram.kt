/*
 * Holds the library's process-wide state in a companion object: shared service instances, the
 * client ID and host, the cached token, user and config, and registered integrations. The host
 * must call setup or load with a Context first. Both store it for the storage calls in the config
 * property, and both migrate storage before reading from it. load fills token and user from
 * storage so isLoggedIn can answer before the application request returns. logout undoes this
 * through cleanup and then asks the router to reload.
 */
package com.dorvetor.petram

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Assignments
import com.dorvetor.petram.models.AuthenticationProvider
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Diagnostics
import com.dorvetor.petram.models.Integration
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import com.dorvetor.petram.networking.APIClient
import com.dorvetor.petram.networking.ApplicationResponse

/**
 * Subclassable Application that attaches the shared analytics observer to the process lifecycle at
 * start; the StaticFieldLeak suppression covers the Context kept in the companion.
 */
@SuppressLint("StaticFieldLeak")
open class Petram : Application() {

    override fun onCreate() {
        super.onCreate()

        ProcessLifecycleOwner.get().lifecycle.addObserver(analytics)
    }

    companion object {

        /**
         * This is the library's Application model, not the Android Application class.
         */
        var application: com.dorvetor.petram.models.Application? = null

        val api = APIClient()
        val router = Router()
        val messaging = Messaging()
        val permissions = Permissions()
        val storage = Persistence()
        val analytics = Analytics()
        val actions = Actions()
        val assignments = Assignments()

        /**
         * Keyed by Integration.id, so registering a second integration with the same id replaces
         * the first; cleanup calls logout on every entry.
         */
        val integrations = HashMap<String, Integration>()
        var authenticationProvider: AuthenticationProvider? = null

        /**
         * Named callbacks, each taking a Context and the config, which may be null.
         */
        var callbacks: HashMap<String, (context: Context, config: Config?) -> Unit> = hashMapOf()

        // This uses a custom getter/setter to make it settable only once so it can't be modified,
        // while being loaded within the application.
        // Saving the value to the persistence layer also needs to be isolated here.
        var config: Config? = null
            get() {
                // While the field is still null, every read retries storage, so a missing cache is
                // retried on each access; it reads Petram.context, so setup or load should run
                // first.
                if (field == null) {
                    // Lazy load from cache since load(context) may not have been called.
                    field = Petram.storage.loadConfig(Petram.context)
                }
                return field
            }
            set(value) {
                // Only the first non-null value is kept and saved: setting A and then B leaves A
                // in the field and in storage, and setting null never clears it.
                if (value != null && field == null) {
                    field = value

                    Petram.storage.saveConfig(Petram.context, value)
                }
            }

        /**
         * Filled by load, from its argument or from the petram_client_id meta-data, and empty when
         * neither gives a value; customClient records which source was used.
         */
        var clientID = ""
        var customClient = false

        var host = ""

        var token: Token? = null
        var user: User? = null
        var messagingToken: String? = null

        var context: Context? = null

        var diagnostics: Diagnostics? = null

        /**
         * Both cached values must be present; load fills them from storage and cleanup clears
         * them.
         */
        fun isLoggedIn() = token != null && user != null

        /**
         * Requires a non-null activity. Tracking and the provider logout run first, while token
         * and user are still set.
         */
        fun logout(activity: Activity?) {
            analytics.track(AnalyticEvent.loggedOut(activity!!.applicationContext))

            authenticationProvider?.logout(activity)

            // Only a logged-in session resets the MFA prompt count. If a messaging token is also
            // cached, cleanup waits for the disableToken response; otherwise cleanup and reload
            // run at once.
            if (isLoggedIn()) {
                Petram.config?.mfa?.resetPromptCount(activity.applicationContext)

                messagingToken?.let { token ->
                    api.disableToken(token).observe(ProcessLifecycleOwner.get(), {
                        cleanup(activity.applicationContext)

                        // Reload follows cleanup so it happens with token and user already
                        // cleared.
                        router.reload(activity)
                    })
                } ?: run {
                    cleanup(activity.applicationContext)

                    router.reload(activity)
                }
            } else {
                cleanup(activity.applicationContext)

                router.reload(activity)
            }
        }

        /**
         * Clears messaging, stored session data and each integration's session, then drops the
         * in-memory token and user so isLoggedIn returns false.
         */
        private fun cleanup(context: Context) {
            messaging.logout(context)

            storage.clearToken(context)
            storage.clearUser(context)
            storage.clearMessages(context)
            storage.clearApplicationVersion(context)
            storage.clearLocaleCode(context)

            for ((k, v) in integrations) {
                v.logout()
            }

            token = null
            user = null
        }

        fun register(integration: Integration) {
            integrations[integration.id] = integration
        }

        /**
         * Stores the context and migrates storage without any network request; the context must
         * not be null.
         */
        fun setup(context: Context?) {
            Petram.context = context

            // Need to migrate before first use
            storage.migrate(context!!)
        }

        /**
         * Resolves the client ID and host and caches the stored session state. On a first load
         * (reload false) it also tracks the launch and refreshes the user. The returned LiveData
         * carries the application request for the caller to observe.
         */
        fun load(context: Context?, clientID: String? = null, apiHost: String? = null, reload: Boolean = false): MutableLiveData<ApplicationResponse> {
            Petram.diagnostics?.log("Petram.load called")

            Petram.context = context

            // Need to migrate at runtime
            storage.migrate(context!!)

            // Example: load(ctx, "abc") sets clientID to abc with customClient true, while
            // load(ctx) reads petram_client_id from the manifest meta-data and sets customClient
            // false.
            clientID?.let {
                Petram.clientID = clientID
                customClient = true
            } ?: run {
                Petram.clientID = getClientId(context)
                customClient = false
            }

            apiHost?.let {
                Petram.host = apiHost
            } ?: run {
                Petram.host = getAPIHost(context)
            }

            createNotificationChannel(context)

            // Check for any cached values to use to classify state until application data arrives
            token = storage.loadToken(context)
            user = storage.loadUser(context)

            messagingToken = storage.loadMessagingToken(context)

            // Send async requests to refresh caches where necessary
            if (!reload) {
                analytics.track(AnalyticEvent.appLaunched(context))

                user?.let {
                    // The refresh runs only for a cached user; the fresh copy is saved and
                    // replaces the in-memory user when the response contains one.
                    api.currentUser(context, it.id).observe(ProcessLifecycleOwner.get(), { response ->
                        response.user?.let { user ->
                            storage.saveUser(context, user)

                            Petram.user = user
                        }
                    })
                }
            }

            // Return reference to main request so caller can decide how to handle
            return api.getApplication(context)
        }

        /**
         * Reads the petram_skip meta-data flag; returns false when the context, package manager,
         * application info or flag is missing.
         */
        fun skipInitialLoad(context: Context?): Boolean {
            val ai: ApplicationInfo = context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    ?: return false
            val bundle = ai.metaData
            return bundle?.getBoolean("petram_skip") ?: false
        }

        /**
         * Same meta-data lookup as skipInitialLoad, returning an empty string when the value is
         * absent.
         */
        private fun getClientId(context: Context?): String {
            val ai: ApplicationInfo = context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    ?: return ""
            val bundle = ai.metaData
            return bundle?.getString("petram_client_id") ?: ""
        }

        /**
         * Reads petram_host the same way; an empty result leaves host empty.
         */
        private fun getAPIHost(context: Context?): String {
            val ai: ApplicationInfo = context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    ?: return ""
            val bundle = ai.metaData
            return bundle?.getString("petram_host") ?: ""
        }

        private fun createNotificationChannel(context: Context?) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context!!.getString(R.string.notification_channel_name)
                val description = context.getString(R.string.notification_channel_desc)

                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // The channel id is messaging; creating a channel with an existing id does not add
                // a second one, so each load call can repeat this.
                val channel = NotificationChannel("messaging", name, importance).apply {
                    this.description = description
                }
                // Register the channel with the system
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
