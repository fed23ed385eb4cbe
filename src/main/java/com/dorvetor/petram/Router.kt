/*
 * Turns navigation requests into started activities, dialogs, Custom Tabs and system settings
 * screens. Most methods build an explicit Intent, attach extras (several JSON-encoded with Gson),
 * and start it from the given activity, skipping the start when that activity is null, though some
 * methods force-unwrap it instead. Shared state is read from Petram: config, application,
 * authenticationProvider, analytics and assignments. Login and onboarding chain through each
 * other: dialogs lead to onboardEmployee, which either presents the authentication provider or
 * falls back to standardOnboarding, while the new-user branch ends in onboardNewUser. Page and
 * menu openings are reported to analytics, except remote pages.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorvetor.petram.activities.AssignmentDetailActivity
import com.dorvetor.petram.activities.AssignmentsActivity
import com.dorvetor.petram.activities.CardDetailActivity
import com.dorvetor.petram.activities.DynamicTagActivity
import com.dorvetor.petram.activities.InboxActivity
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.MFAOTPSetupActivity
import com.dorvetor.petram.activities.MFAPasscodeActivity
import com.dorvetor.petram.activities.MFAPasscodeActivityOptions
import com.dorvetor.petram.activities.MFAPromptActivity
import com.dorvetor.petram.activities.MFASetupActivity
import com.dorvetor.petram.activities.NewUserActivity
import com.dorvetor.petram.activities.OnboardingActivity
import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.activities.RSSFeedActivity
import com.dorvetor.petram.activities.RemotePageActivity
import com.dorvetor.petram.activities.SettingsActivity
import com.dorvetor.petram.activities.SplashActivity
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.AuthenticationProvider
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.ProvisionalUser
import com.dorvetor.petram.models.actions.Action
import com.dorvetor.petram.util.DateDeserializer
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import java.util.Date

class Router {
    /**
     * Opens the application's home page with an optional snackbar message sent as JSON in the
     * "message" extra, and tracks the view with a fresh Attribution. A null activity throws at the
     * analytics call.
     */
    fun home(activity: Activity?, message: SnackMessage? = null) {
        val intent = Intent(activity, PageActivity::class.java)
        message?.let { m ->
            intent.putExtra("message", Gson().toJson(m))
        }
        intent.putExtra("page_id", Petram.application!!.home().id)
        Petram.analytics.track(
            AnalyticEvent.pageViewed(activity!!.applicationContext, Petram.application!!.home(), Attribution())
        )
        // Finishing the caller removes it from the back stack, so the home page replaces it rather
        // than stacking on top; startActivity still works after finish has been requested.
        activity.finish()
        activity.startActivity(intent)
    }

    /**
     * The "message_id" extra is only added when an ID is given, so the inbox can tell an empty
     * open from a jump to one message.
     */
    fun inbox(activity: Activity?, messageID: String? = null) {
        val intent = Intent(activity, InboxActivity::class.java)
        messageID?.let { intent.putExtra("message_id", it) }
        activity?.startActivity(intent)
    }

    fun settings(activity: Activity?) {
        val intent = Intent(activity, SettingsActivity::class.java)
        activity?.startActivity(intent)
    }

    /**
     * Opens the AboutLibraries acknowledgements screen with its title taken from resources; a null
     * activity throws here.
     */
    fun legal(activity: Activity?) {
        LibsBuilder()
            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
            .withActivityTitle(activity!!.getString(R.string.activity_title_acknowledgements))
            .start(activity)
    }

    /**
     * A live provider goes through loginChoices; a provider that is not live, or no provider at
     * all, opens LoginActivity directly.
     */
    fun login(activity: Activity?) {
        Petram.authenticationProvider?.let {
            if (it.live) {
                loginChoices(activity, it)
            }
            else {
                val intent = Intent(activity, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        } ?: run {
            val intent = Intent(activity, LoginActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Exclusive providers are presented at once with no dialog. Otherwise a yes/no dialog is shown
     * whose yes button gets PresentProviderCallback with the provider and whose no button gets
     * OpenLoginCallback.
     */
    fun loginChoices(activity: Activity?, provider: AuthenticationProvider) {
        if (provider.exclusive()) {
            provider.present(activity!!)
            return
        }
        MaterialDialog(activity!!).show {
            setOnShowListener {
                // Exact string comparison, so "#FFFFFF" or "#fff" do not match and leave the
                // buttons at their default colour. Color.parseColor throws
                // IllegalArgumentException if secondaryColor cannot be parsed.
                if (Petram.config!!.theme.primaryColor == "#ffffff") {
                    getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                    getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                }
            }
            // Title, yes and no labels each fall back to a string resource when the helper returns
            // null.
            loginTitle()?.let {
                title(text = it)
            } ?: title(R.string.message_employeeCheck)

            yesChoice()?.let {
                positiveButton(text = it, click = PresentProviderCallback(provider, activity))
            } ?: positiveButton(R.string.button_title_yes, click = PresentProviderCallback(provider, activity))

            noChoice()?.let {
                negativeButton(text = it, click = OpenLoginCallback(activity))
            } ?: negativeButton(R.string.button_title_no, click = OpenLoginCallback(activity))
        }
    }

    /**
     * Returns the first non-blank of loginPromptText and onboardingPromptText. Example:
     * loginPromptText "  " and onboardingPromptText "Are you staff?" yields "Are you staff?"; both
     * missing or blank yields null.
     */
    private fun loginTitle(): String? {
        Petram.config?.onboarding?.loginPromptText?.let { title ->
            if (!title.isBlank()) {
                return title
            }
        }

        Petram.config?.onboarding?.onboardingPromptText?.let { title ->
            if (!title.isBlank()) {
                return title
            }
        }

        return null
    }

    /**
     * Only loginPromptYesText is consulted, and blank text counts as absent.
     */
    private fun yesChoice(): String? {
        Petram.config?.onboarding?.loginPromptYesText?.let { title ->
            if (!title.isBlank()) {
                return title
            }
        }

        return null
    }

    /**
     * Same rule as yesChoice, using loginPromptNoText.
     */
    private fun noChoice(): String? {
        Petram.config?.onboarding?.loginPromptNoText?.let { title ->
            if (!title.isBlank()) {
                return title
            }
        }

        return null
    }

    /**
     * Three-button onboarding dialog. Unlike loginChoices, all buttons are tinted with the
     * secondary colour whatever the primary colour is, and a null activity throws.
     */
    fun onboarding(activity: Activity?) {
        MaterialDialog(activity!!).show {
            setOnShowListener {
                getActionButton(WhichButton.NEUTRAL).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            }
            // Unlike loginTitle, any non-null prompt is used here, even a blank one.
            Petram.config?.onboarding?.onboardingPromptText?.let { prompt ->
                title(text = prompt)
            } ?: title(R.string.message_employeeCheck)

            Petram.config?.onboarding?.onboardingEmployeeButtonText?.let { btn ->
                positiveButton(text = btn) { _ ->
                    onboardEmployee(activity)
                }
            } ?: positiveButton(R.string.button_title_yes) { _ ->
                onboardEmployee(activity)
            }

            // The neutral button appears only when a provider exists, it is live, standard
            // onboarding is neither disabled nor prompted, and the auth type is not Standard. Its
            // click passes standard = true, which goes straight to OnboardingActivity.
            Petram.authenticationProvider?.let {
                if (!Petram.config!!.authentication.standardOnboardingDisabled &&
                    it.live &&
                    !Petram.config!!.authentication.standardOnboardingPrompt &&
                    Petram.config!!.authentication.type != Config.Authentication.AuthenticationType.Standard ) {

                    Petram.config?.authentication?.standardOnboardingButtonText?.let { btn ->
                        neutralButton(text = btn) { _ ->
                            onboardEmployee(activity, true)
                        }
                    } ?: neutralButton(R.string.title_standardOnboarding) { _ ->
                        onboardEmployee(activity, true)
                    }
                }
            }

            // Both flags are read once while the dialog is built and handed to
            // OnboardAppUserCallback together with this Router and the activity.
            val standardOnboardingDisabled = Petram.config!!.authentication.standardOnboardingDisabled
            val standardOnboardingPromptEnabled = Petram.config!!.authentication.standardOnboardingPrompt
            Petram.config?.onboarding?.onboardingAppUserButtonText?.let { btn ->
                negativeButton(text = btn, click = OnboardAppUserCallback(standardOnboardingPromptEnabled, standardOnboardingDisabled, this@Router, activity))
            } ?: negativeButton(R.string.button_title_no, click = OnboardAppUserCallback(standardOnboardingPromptEnabled, standardOnboardingDisabled, this@Router, activity))
        }
    }

    /**
     * Shown when standard onboarding is prompted for. The title comes from
     * standardOnboardingButtonText; yes runs standard onboarding, no opens the new-user screen
     * without a provisional user.
     */
    fun standardOnboardingPrompt(activity: Activity?) {
        MaterialDialog(activity!!).show {
            setOnShowListener {
                getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            }
            Petram.config?.authentication?.standardOnboardingButtonText?.let { prompt ->
                title(text = prompt)
            } ?: title(R.string.message_employeeCheck)
            Petram.config?.authentication?.standardOnboardingPromptYesText?.let { btn ->
                positiveButton(text = btn) { _ ->
                    onboardEmployee(activity, true)
                }
            } ?: positiveButton(R.string.button_title_yes) { _ ->
                onboardEmployee(activity, true)
            }
            Petram.config?.authentication?.standardOnboardingPromptNoText?.let { btn ->
                negativeButton(text = btn) { _ ->
                    onboardNewUser(activity)
                }
            } ?: negativeButton(R.string.button_title_no) { _ ->
                onboardNewUser(activity)
            }
        }
    }

    /**
     * The provisional user is always written to the "provisional_user" extra; Gson serialises a
     * null argument as the JSON text "null".
     */
    fun onboardNewUser(activity: Activity?, provisional: ProvisionalUser? = null) {
        val intent = Intent(activity, NewUserActivity::class.java)
        intent.putExtra("provisional_user", Gson().toJson(provisional))
        activity?.startActivity(intent)
    }

    /**
     * Decision order: standard flag set, no provider, provider not live, or auth type Standard
     * each lead to standardOnboarding; only a live provider under a non-Standard type is
     * presented. Example: live provider with type Standard still opens OnboardingActivity.
     */
    fun onboardEmployee(activity: Activity?, standard: Boolean = false) {
        if (standard) {
            standardOnboarding(activity)
            return
        }

        Petram.authenticationProvider?.let {
            if (!it.live) {
                standardOnboarding(activity)
                return
            }

            if (Petram.config!!.authentication.type == Config.Authentication.AuthenticationType.Standard) {
                standardOnboarding(activity)
                return
            }

            // A null activity throws here, unlike the standard branches, which skip the start.
            it.present(activity!!)
        } ?: run {
            standardOnboarding(activity)
        }
    }

    fun standardOnboarding(activity: Activity?) {
        val intent = Intent(activity, OnboardingActivity::class.java)
        activity?.startActivity(intent)
    }

    /**
     * A non-null menuID wins and any menu object is ignored: the ID is looked up, the pair's first
     * part is tracked and the second's page is opened, or false comes back when the lookup fails.
     * Only with no ID is the menu object tracked and its page opened. Returns false when nothing
     * opened.
     */
    fun menu(activity: Activity?, menuID: String? = null, menu: Menu? = null, showBackButton: Boolean = false, attribution: Attribution? = null): Boolean {
        menuID?.let { id ->
            Petram.application?.menuFor(id)?.let { pair ->
                attribution?.subType = null
                Petram.analytics.track(
                    AnalyticEvent.menuOpened(activity!!.applicationContext, pair.first,
                        attribution)
                )
                return page(activity, pair.second.id, id, showBackButton, attribution)
            }
            return false
        } ?: run {
            menu?.let { m ->
                attribution?.subType = null
                Petram.analytics.track(
                        AnalyticEvent.menuOpened(activity!!.applicationContext, m, attribution)
                )
                m.page()?.let { p ->
                    return page(activity, p.id, m.id, showBackButton, attribution)
                }
            }
        }
        return false
    }

    /**
     * Always returns true. A page the application knows opens PageActivity and is tracked here;
     * any other ID opens RemotePageActivity with the attribution attached as an extra and no
     * analytics event from this method.
     */
    fun page(activity: Activity?, pageID: String, menuID: String? = null, showBackButton: Boolean = false, attribution: Attribution? = null, message: SnackMessage? = null): Boolean {

        Petram.application!!.page(pageID)?.let { page ->
            val intent = Intent(activity, PageActivity::class.java)
            intent.putExtra("page_id", pageID)
            intent.putExtra("menu_id", menuID)
            intent.putExtra("show_back_button", showBackButton)
            attribution?.subType = null
            Petram.analytics.track(
                    AnalyticEvent.pageViewed(activity!!.applicationContext, page, attribution)
            )
            message?.let { m ->
                intent.putExtra("message", Gson().toJson(m))
            }
            // Safe to call without a null check because activity was force-unwrapped in the
            // tracking call above, which throws first on null.
            activity.startActivity(intent)
            return true
        }?: run {
            val intent = Intent(activity, RemotePageActivity::class.java)
            intent.putExtra("page_id", pageID)
            intent.putExtra("menu_id", menuID)
            intent.putExtra("show_back_button", showBackButton)
            attribution?.subType = null
            intent.putExtra("attribution", attribution)
            message?.let { m ->
                intent.putExtra("message", Gson().toJson(m))
            }
            activity?.startActivity(intent)
            return true
        }
    }

    /**
     * Always returns true; the card travels as JSON and the back button is always requested.
     */
    fun cardDetail(activity: Activity?, card: Card, attribution: Attribution? = null): Boolean {
        val intent = Intent(activity, CardDetailActivity::class.java)
        intent.putExtra("card", Gson().toJson(card))
        intent.putExtra("attribution", attribution)
        intent.putExtra("show_back_button", true)
        activity?.startActivity(intent)
        return true
    }

    /**
     * Opens the URL in a Custom Tab tinted with the primary colour; both a null activity and a
     * missing config throw.
     */
    fun web(activity: Activity?, url: String) {
        val fixedURL = cleanURL(url)
        val customTabIntent = CustomTabsIntent.Builder()

        customTabIntent.setToolbarColor(Color.parseColor(Petram.config!!.theme.primaryColor))

        val intent = customTabIntent.build()
        intent.launchUrl(activity!!, Uri.parse(fixedURL))
    }

    private fun cleanURL(url: String): String {
        return if (url.startsWith("https", true) ||
                url.startsWith("http", true)
        ) {
            // http(s) is already on the url, so just send it on
            url
        } else {
            "https://$url"
        }
    }

    fun rss(activity: Activity?, url: String) {
        val intent = Intent(activity, RSSFeedActivity::class.java)
        intent.putExtra("rss_url", url)
        activity?.startActivity(intent)
    }

    /**
     * Restarts through SplashActivity with the "reload" flag; "client_id" is only added when
     * given.
     */
    fun reload(activity: Activity?, clientID: String? = null) {
        val intent = Intent(activity, SplashActivity::class.java)
        intent.putExtra("reload", true)
        clientID?.let {
            intent.putExtra("client_id", it)
        }
        activity?.startActivity(intent)
    }

    /**
     * The nullable Boolean is passed as-is, so a null argument puts a null "mandatory" extra.
     */
    fun mfaPrompt(activity: Activity?, mandatory: Boolean? = false) {
        val intent = Intent(activity, MFAPromptActivity::class.java)
        intent.putExtra("mandatory", mandatory)
        activity?.startActivity(intent)
    }

    fun mfaPasscode(activity: Activity?, options: MFAPasscodeActivityOptions) {
        val intent = Intent(activity, MFAPasscodeActivity::class.java)
        intent.putExtra("options",  Gson().toJson(options))
        activity?.startActivity(intent)
    }

    /**
     * Only the exact, case-sensitive value "totp" opens MFAOTPSetupActivity; any other preference
     * opens MFASetupActivity. Both receive the preference as an extra.
     */
    fun mfaSetup(activity: Activity?, preference: String) {
        if (preference == "totp") {
            val intent = Intent(activity, MFAOTPSetupActivity::class.java)
            intent.putExtra("preference", preference)
            activity?.startActivity(intent)
        }
        else {
            val intent = Intent(activity, MFASetupActivity::class.java)
            intent.putExtra("preference", preference)
            activity?.startActivity(intent)
        }
    }

    /**
     * Picks the notification-settings intent by API level: Android O and later use the public
     * action with EXTRA_APP_PACKAGE; Lollipop through N use the action string with "app_package"
     * and "app_uid" extras; older versions fall back to the app details screen addressed by a
     * "package:" URI.
     */
    fun openPushSettings(activity: Activity?) {
        val intent = Intent()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity!!.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity!!.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + activity!!.packageName)
        }

        // Each branch force-unwraps activity, so it is known to be non-null here and a null
        // activity has already thrown.
        activity.startActivity(intent)
    }

    /**
     * The action is serialised with snake_case field names and a custom Date adapter instead of
     * default Gson, so reading "action_data" back needs the same naming policy.
     */
    fun dynamicTag(activity: Activity?, action: Action) {
        val intent = Intent(activity, DynamicTagActivity::class.java)
        intent.putExtra("action_data",  GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .create().toJson(action))
        activity?.startActivity(intent)
    }

    /**
     * Opens the same DynamicTagActivity as dynamicTag but without an "action_data" extra.
     */
    fun commPrefs(activity: Activity?) {
        val intent = Intent(activity, DynamicTagActivity::class.java)
        activity?.startActivity(intent)
    }

    /**
     * Only the back-button flag is passed; the list is not filtered here.
     */
    fun assignments(activity: Activity?, showBackButton: Boolean = false) {
        val intent = Intent(activity, AssignmentsActivity::class.java)

        intent.putExtra("show_back_button", showBackButton)

        activity?.startActivity(intent)
    }

    /**
     * Opens the detail screen only when the assignment ID is found; an unknown ID does nothing and
     * reports nothing.
     */
    fun assignmentDetail(activity: Activity?, assignmentID: String) {

        Petram.assignments.lookup(assignmentID)?.let {
            val intent = Intent(activity, AssignmentDetailActivity::class.java)
            intent.putExtra("assignment_id", assignmentID)
            intent.putExtra("show_back_button", true)

            activity?.startActivity(intent)
        }
    }

    // Main navigate function.
    fun navigate(from: Activity?, to: Intent) {
        // A null source activity means the intent is silently not started.
        from?.startActivity(to)
    }
}
