/*
 * Holds the client configuration: theme colours, asset and store URLs, forced-update rules, MFA,
 * the password policy and the sign-in provider settings, with Gson's SerializedName mapping JSON
 * strings onto enum constants and fields. Colours stay as strings until a Theme helper parses them
 * into Android ColorStateLists or picks a fallback. ForceUpdate and MFA also read the global
 * Petram.config and Petram.user, so those must be set before their checks run. MFA keeps a prompt
 * counter in SharedPreferences. Password checks a candidate against the policy, and the Azure
 * classes build JSON configuration text from their fields.
 */
package com.dorvetor.petram.models

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.dorvetor.petram.Petram
import de.skuzzle.semantic.Version
import java.net.URL
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Root of the configuration tree; currentLocale is the only mutable property here and starts as
 * null until set.
 */
class Config(
    val clientId: String,
    val onboarding: Overrides,
    val theme: Theme,
    val assets: Assets,
    val urls: URLs,
    val forceUpdate: ForceUpdate?,
    val mfa: MFA,
    val password: Password,
    val authentication: Authentication,
    val locales: List<Locale>,
    var currentLocale: Locale? = null,
) {

    /**
     * Text fields are nullable, and attemptsBeforeNewHirePrompt is a plain count with no default.
     */
    data class Overrides(
        val employeeIdField: String?,
        val onboardingPromptText: String?,
        val onboardingEmployeeButtonText: String?,
        val onboardingAppUserButtonText: String?,
        val loginPromptText: String?,
        val loginPromptYesText: String?,
        val loginPromptNoText: String?,
        val enableNewHireUx: Boolean,
        val newHirePromptText: String?,
        val attemptsBeforeNewHirePrompt: Int
    )

    /**
     * The SerializedName values map the lowercase JSON strings "standard" and "blended" onto these
     * constants.
     */
    enum class NavigationBarStyle {
        @SerializedName("standard")
        Standard,
        @SerializedName("blended")
        Blended
    }

    /**
     * Colours are kept as strings and are only parsed by Color.parseColor when a helper below is
     * called, so a malformed colour string fails at that call and not at load time.
     */
    data class Theme(
        val navigationBarTextColor: String,
        val navigationBarStyle: NavigationBarStyle,
        val defaultGlyphColor: String?,
        val appBackgroundColor: String,
        val primaryColor: String,
        val secondaryColor: String,
        val tertiaryColor: String,
        val splashScreenColor: String,
        val onboardingLoginBackgroundColor: String?,
        val onboardingLoginTextColor: String?,
        val standardStatusBarStyle: String?,
        val onboardingStatusBarStyle: String?,
        val components: ComponentThemes?,
        val homeGlyph: Glyph?,
        val inboxGlyph: Glyph?,
        val assignmentsGlyph: Glyph?
    ) {
        /**
         * Builds a list with one entry keyed on state_enabled and no empty wildcard spec.
         */
        fun onboardingLoginTextColorList(): ColorStateList {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled), // enabled
            )

            // Parsed at call time from the nullable field.
            val myColor = Color.parseColor(onboardingLoginTextColor)

            val colors = intArrayOf(
                myColor
            )

            return ColorStateList(states, colors)
        }

        /**
         * ColorStateList takes the first spec that matches, so an active view gets white and the
         * empty spec catches every other state with the primary colour.
         */
        fun primaryColorList(): ColorStateList {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_active), // active
                intArrayOf() // any other state
            )
            val colors = intArrayOf(
                Color.WHITE,
                Color.parseColor(primaryColor)
            )
            return ColorStateList(states, colors)
        }

        /**
         * Same layout as primaryColorList: white when active, otherwise the secondary colour.
         */
        fun secondaryColorList(): ColorStateList {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_active), // active
                intArrayOf() // any other state
            )
            val colors = intArrayOf(
                Color.WHITE,
                Color.parseColor(secondaryColor)
            )
            return ColorStateList(states, colors)
        }

        /**
         * Falls back to the secondary colour, so with defaultGlyphColor null and secondaryColor
         * "#336699" the result is "#336699".
         */
        fun glyphColor(): String =
            defaultGlyphColor ?: secondaryColor

        /**
         * Per-component colours and glyphs, all nullable.
         */
        data class ComponentThemes(
            val contactColorEmail: String?,
            val contactColorPhoneNumber: String?,
            val contactColorWebsite: String?,
            val contactBackgroundColor: String?,
            val contactTextColor: String?,
            val phoneBackgroundColor: String?,
            val phoneTextColor: String?,
            val phoneGlyph: Glyph?,
            val emailBackgroundColor: String?,
            val emailTextColor: String?,
            val emailGlyph: Glyph?,
            val linkBackgroundColor: String?,
            val linkTextColor: String?,
            val linkGlyph: Glyph?,
            val calendarEventBackgroundColor: String?,
            val calendarEventTextColor: String?,
            val calendarEventGlyph: Glyph?,
            val fileBackgroundColor: String?,
            val fileTextColor: String?,
            val inboxBackgroundColor: String?,
            val inboxTextColor: String?
        )
    }

    /**
     * The company logo, favicon, header and splash URLs are required, while the navigation and
     * onboarding logos may be absent.
     */
    data class Assets(
        val companyLogoUrl: URL,
        val logoNavigationUrl: URL?,
        val logoOnboardingNavigationUrl: URL?,
        val logoOnboardingUrl: URL?,
        val faviconUrl: URL,
        val headerLogoUrl: URL,
        val splashScreenLogoUrl: URL,
    )

    data class URLs(
        val androidAppUrl: URL,
        val electronicRecordsUrl: URL?,
        val iosAppUrl: URL,
        val privacyPolicyUrl: URL,
        val termsOfUseUrl: URL,
    )

    /**
     * Both fields are nullable: no minimum version disables the check, and no start date means it
     * applies at once.
     */
    data class ForceUpdate(
        val androidMinimumVersion: String?,
        val startDate: Date?
    ) {
        /**
         * The gates run in order, and any failing gate returns false: a minimum version must be
         * set, the installed version must be lower, and the start date must not be in the future.
         * For example, installed 1.2.0 against minimum 1.3.0 with a past start date reaches the
         * final line.
         */
        fun shouldForceUpdate(context: Context): Boolean {
            if (androidMinimumVersion.isNullOrEmpty())
                return false

            // Reads the installed versionName through PackageManager and parses it as a semantic
            // version.
            val appVersion = Version.parseVersion(
                context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName
            )
            val minimumAppVersion = Version.parseVersion(androidMinimumVersion)

            // Is minimum required version higher than current version?
            val versionGate = appVersion.isLowerThan(minimumAppVersion)
            if (!versionGate)
                return false

            // Copied to a local so the null check and after() use the same value.
            val startDate = this.startDate
            // Enforcement only begins once the current time reaches startDate.
            if (startDate != null && startDate.after(Date())) {
                return false
            }

            // Reads the global Petram.config rather than this instance, so that config must be
            // loaded or the !! throws.
            return Petram.config!!.urls.androidAppUrl != null
        }
    }

    /**
     * promptShown is an in-memory flag for this session, separate from the persisted prompt count
     * below.
     */
    data class MFA(val enabled: Boolean, val optIn: Boolean, var promptShown: Boolean = false) {
        /**
         * Only mandatory MFA counts as required: enabled=true with optIn=true gives false.
         */
        fun required(): Boolean = enabled && !optIn

        /**
         * Returns false without a user or login, then also requires that the prompt hasn't been
         * shown and that the user has no MFA configured, disabled or in setup.
         */
        fun shouldShowPrompt(): Boolean {
            val user = Petram.user
            if (user == null)
                return false

            if (!Petram.isLoggedIn())
                return false

            return required() && !promptShown && !user.mfaConfigured && !user.mfaDisabled && !user.mfaSetupInProgress()
        }

        /**
         * Clears both the in-memory flag and the stored counter; commit writes synchronously.
         */
        fun resetPromptCount(context: Context) {
            promptShown = false

            // promptCount and incrementPromptCount share this preferences file name and key, so
            // changing one breaks the others.
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)

            with (sharedPreferences.edit()) {
                putInt("mfa-prompt-count", 0)
                commit()
            }
        }

        /**
         * Returns 0 when the counter was never stored.
         */
        fun promptCount(context: Context): kotlin.Int {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)

            return sharedPreferences.getInt("mfa-prompt-count", 0)
        }

        /**
         * Reads the stored value, adds one and writes it back, so a stored 2 becomes 3 and 3 is
         * returned.
         */
        fun incrementPromptCount(context: Context): kotlin.Int {
            val count = promptCount(context) + 1
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)

            with (sharedPreferences.edit()) {
                putInt("mfa-prompt-count", count)
                commit()
            }

            return count
        }

    }

    /**
     * The defaults give a minimum length of 8 and no character-class requirements.
     */
    data class Password(
        var minLength: kotlin.Int = 8,
        val requireUppercaseLetter: Boolean = false,
        val requireLowercaseLetter: Boolean = false,
        val requireNumber: Boolean = false,
        val requireSymbol: Boolean = false,
    ) {
        /**
         * Returns the first failing rule in a fixed order, or null when all pass. "abc" with
         * minLength 8 yields MinimumLengthError even if other rules would fail too.
         */
        fun validate(password: String) : PasswordError? {
            if (password.length < minLength)
                return PasswordError.MinimumLengthError

            // The leading and trailing .* make matches() a containment test, since matches() must
            // cover the whole string.
            if (!Regex(".*[A-Z].*").matches(password) && requireUppercaseLetter)
                return PasswordError.RequireUppercaseError

            if (!Regex(".*[a-z].*").matches(password) && requireLowercaseLetter)
                return PasswordError.RequireLowercaseError

            if (!Regex(".*[0-9].*").matches(password) && requireNumber)
                return PasswordError.RequireNumberError

            // Inside the brackets each comma is itself a member, so a comma also satisfies this
            // rule; the hyphen and square brackets are escaped to stay literal.
            if (!Regex(".*[!,@,#,$,%,&,*,(,),_,+,\\-,=,\\[,\\],{,},|,~].*").matches(password) && requireSymbol)
                return PasswordError.RequireSymbolError

            return null
        }
    }

    /**
     * One value per check in Password.validate.
     */
    enum class PasswordError {
        MinimumLengthError,
        RequireUppercaseError,
        RequireLowercaseError,
        RequireNumberError,
        RequireSymbolError
    }

    /**
     * type picks the provider; the provider blocks are nullable and only the chosen one is
     * expected to be present.
     */
    data class Authentication(
        val type: AuthenticationType,
        val standardOnboardingDisabled: Boolean,
        val standardOnboardingButtonText: String?,

        val standardOnboardingPrompt: Boolean,
        val standardOnboardingPromptYesText: String?,
        val standardOnboardingPromptNoText: String?,

        val azure: AzureConfiguration?,
        val azureb2c: AzureB2CConfiguration?,
        val okta: OktaConfiguration?
    ) {
        /**
         * The SerializedName values map the JSON strings "standard", "azure", "azureb2c" and
         * "okta" onto these constants.
         */
        enum class AuthenticationType {
            @SerializedName("standard")
            Standard,
            @SerializedName("azure")
            AzureActiveDirectory,
            @SerializedName("azureb2c")
            AzureB2C,
            @SerializedName("okta")
            Okta
        }

        /**
         * Holds two separate app configurations, named apple and google.
         */
        data class OktaConfiguration(
            val apple: OktaAppConfiguration,
            val google: OktaAppConfiguration,
            val telemetryEnabled: Boolean = false,
            val enabled: Boolean,
        )

        data class OktaAppConfiguration(
            val issuer: String,
            val audience: String,
            val previousIssuers: List<String>,
            val clientId: String,
            val scopes: List<String>,
            val redirectUri: String,
            val logoutRedirectUri: String,
            val loginHint: String?
        ) {
            /**
             * Needs a non-empty issuer, audience, client id, scope list, redirect URI and logout
             * redirect URI; previousIssuers and loginHint are not checked.
             */
            fun valid(): Boolean {
                if (issuer.isEmpty())
                    return false

                if (audience.isEmpty())
                    return false

                if (clientId.isEmpty())
                    return false

                if (scopes.isEmpty())
                    return false

                if (redirectUri.isEmpty())
                    return false

                if (logoutRedirectUri.isEmpty())
                    return false

                return true
            }
        }

        /**
         * redirectUri is read from the JSON key "redirect_uri_google".
         */
        data class AzureConfiguration(
            val tenantId: String,
            val applicationId: String,
            @SerializedName("redirect_uri_google")
            val redirectUri: String,
            val authorityUrl: String,
            val scopes: List<String>,
            val previousTenantIds: List<String>,
            val enabled: Boolean,
            val telemetryEnabled: Boolean
        ) {
            /**
             * Returns null if the application id, redirect URI or authority URL is blank; tenantId
             * is not checked. Otherwise it builds a single-account JSON with one AAD authority
             * whose audience carries the tenant id.
             */
            fun configFileData(): String? {
                if (applicationId.isBlank())
                    return null

                if (redirectUri.isBlank())
                    return null

                if (authorityUrl.isBlank())
                    return null

                val json = JSONObject()
                json.put("client_id", applicationId)
                json.put("authorization_user_agent", "DEFAULT")
                json.put("redirect_uri", redirectUri)

                json.put("account_mode", "SINGLE")
                json.put("broker_redirect_uri_registered", false)

                val authorities = JSONArray()
                authorities.put(JSONObject().apply {
                    put("type", "AAD")
                    put("authority_url", authorityUrl)

                    val audience = JSONObject()
                    audience.put("tenant_id", tenantId)
                    audience.put("type", "AzureADandPersonalMicrosoftAccount")

                    put("audience", audience)
                })
                json.put("authorities", authorities)

                return json.toString()
            }
        }

        data class AzureB2CConfiguration(
            val tenantName: String,
            val clientId: String,
            @SerializedName("redirect_uri_google")
            val redirectUri: String,
            val authorityHostName: String,
            val signUpOrSignInPolicy: String,
            val scopes: List<String>,
            val enabled: Boolean,
            val telemetryEnabled: Boolean
        ) {
            /**
             * Returns null if the client id, redirect URI or sign-up/sign-in policy is blank.
             * Otherwise it builds a multi-account JSON with the broker redirect marked registered
             * and one B2C authority flagged as default.
             */
            @Throws(JSONException::class)
            fun configFileData(): String? {
                if (clientId.isBlank())
                    return null

                if (redirectUri.isBlank())
                    return null

                if (signUpOrSignInPolicy.isBlank())
                    return null

                val json = JSONObject()
                json.put("client_id", clientId)
                json.put("redirect_uri", redirectUri)

                json.put("account_mode", "MULTIPLE")
                json.put("broker_redirect_uri_registered", true)

                val authorities = JSONArray()
                authorities.put(JSONObject().apply {
                    put("type", "B2C")
                    put("authority_url", authorityURL())
                    put("default", true)
                })
                json.put("authorities", authorities)

                return json.toString()
            }

            fun authorityURL(): String = "https://$authorityHostName/tfp/$tenantName/$signUpOrSignInPolicy/"
        }
    }
}
