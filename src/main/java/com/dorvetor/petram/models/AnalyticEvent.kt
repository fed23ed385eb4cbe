/*
 * Builds analytics events as flat key-value payloads. Each factory in the companion creates a
 * fresh HashMap, fills the common device, app, locale and user fields through populate, then sets
 * event_type and any event-specific keys. Keys written after populate replace common ones of the
 * same name. Attribution entries are copied in last, so they override everything else.
 */
package com.dorvetor.petram.models

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.dorvetor.petram.Petram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Every factory passes only the payload, so attribution stays null on events built here;
 * attribution data ends up inside payload instead.
 */
class AnalyticEvent(val payload: Map<String, Any?>, val attribution: Attribution? = null) {
    companion object {
        private fun deviceModel(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            // Avoids repeating the brand when the model already includes it, ignoring case:
            // manufacturer "acme" with model "Acme X1" gives "Acme X1", and "acme" with "X1" also
            // gives "Acme X1".
            return if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

        /**
         * Returns an empty string for null or empty input and changes only the first character, so
         * "acme" becomes "Acme" and "ACME" stays as it is.
         */
        private fun capitalize(s: String?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }

        private fun uuid(context: Context): String {
            // Reads the ANDROID_ID secure setting, which is sent as device_id.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        private fun appVersion(context: Context): String {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // Combines both version fields, so versionCode 42 with versionName "1.3.0" gives "42
            // (1.3.0)".
            return "${packageInfo.versionCode} (${packageInfo.versionName})"
        }

        private fun timestamp(): String {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps digits fixed whatever the device locale, and the UTC zone makes the
            // text independent of the device time zone.
            val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
            dateformat.timeZone = TimeZone.getTimeZone("UTC")
            return dateformat.format(Date())
        }

        private fun populate(payload: MutableMap<String, Any?>, context: Context) {
            // These fields are written for every event; factories add their own keys afterwards
            // and can replace these.
            payload["version"] = 1
            payload["platform"] = "android"
            payload["timestamp"] = timestamp()
            payload["device_id"] = uuid(context)
            payload["locale"] = Locale.getDefault().toLanguageTag()

            // A signed-in user contributes user_id and their tag IDs. Without one, no user_id key
            // is written and tag_ids becomes a one-element array holding "public".
            Petram.user?.let {
                payload["user_id"] = it.id
                payload["tag_ids"] = it.tagIds
            } ?: run {
                payload["tag_ids"] = arrayOf("public")
            }

            payload["os_version"] = Build.VERSION.RELEASE
            payload["device_model"] = deviceModel()
            payload["app_version"] = appVersion(context)
        }

        fun appLaunched(context: Context): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "APP_LAUNCHED"
            return AnalyticEvent(payload)
        }

        fun loggedIn(context: Context): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "LOGIN"
            return AnalyticEvent(payload)
        }

        fun loggedOut(context: Context): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "LOGOUT"
            return AnalyticEvent(payload)
        }

        fun loginFailed(context: Context): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "LOGIN_FAILED"
            return AnalyticEvent(payload)
        }

        /**
         * The entered username or email goes into a nested metadata map rather than the top level.
         */
        fun forgotLogin(context: Context, usernameOrEmail: String): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "FORGOT_LOGIN"

            val metadata = HashMap<String, Any?>()
            metadata["username_or_email"] = usernameOrEmail
            payload["metadata"] = metadata

            return AnalyticEvent(payload)
        }

        fun onboardingLookup(context: Context): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "ONBOARDING_LOOKUP"
            return AnalyticEvent(payload)
        }

        fun completedOnboarding(context: Context, userID: String): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "COMPLETED_ONBOARDING"
            // Replaces any user_id written by populate with the ID passed in.
            payload["user_id"] = userID
            return AnalyticEvent(payload)
        }

        fun pageViewed(context: Context, page: Page, attribution: Attribution? = null): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)

            payload["event_type"] = "PAGE_VIEWED"
            payload["page_id"] = page.id

            // Each entry from attribution.build() is copied to the top level of the payload and
            // overwrites keys such as event_type if the names match; a null attribution adds
            // nothing.
            attribution?.build()?.forEach {
                payload[it.key] = it.value
            }

            return AnalyticEvent(payload)
        }

        fun menuOpened(context: Context, menu: Menu, attribution: Attribution? = null): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)

            payload["event_type"] = "MENU_OPENED"
            payload["menu_id"] = menu.id

            attribution?.build()?.forEach {
                payload[it.key] = it.value
            }

            return AnalyticEvent(payload)
        }

        fun componentActioned(context: Context, component: Component, attribution: Attribution? = null): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)

            payload["event_type"] = "COMPONENT_ACTIONED"
            payload["component_id"] = component.id
            payload["component_type"] = component.type

            attribution?.build()?.forEach {
                payload[it.key] = it.value
            }
            return AnalyticEvent(payload)
        }

        fun cardActioned(context: Context, card: Card, attribution: Attribution? = null): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)

            payload["event_type"] = "CARD_ACTIONED"

            val metadata = HashMap<String, Any?>()
            // Card and template IDs go under metadata, not at the top level like page_id or
            // menu_id.
            metadata["card_id"] = card.cardId
            metadata["template_id"] = card.templateId
            payload["metadata"] = metadata

            attribution?.build()?.forEach {
                payload[it.key] = it.value
            }

            return AnalyticEvent(payload)
        }

        fun messageOpened(context: Context, message: Message): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)

            payload["event_type"] = "MESSAGE_OPENED"
            // Message events take no attribution.
            payload["message_id"] = message.messageID

            return AnalyticEvent(payload)
        }

        fun telemetry(context: Context, subType: String, data: Map<String, Any?>): AnalyticEvent {
            val payload = HashMap<String, Any?>()
            populate(payload, context)
            payload["event_type"] = "TELEMETRY"
            payload["event_subtype"] = subType

            // The caller's map becomes metadata as given, and event_subtype tells telemetry kinds
            // apart under the single TELEMETRY event type.
            payload["metadata"] = data

            return AnalyticEvent(payload)
        }
    }
}
