/*
 * Turns a tapped link component into a navigation or an action chosen by its linkType, then
 * records an analytics event. perform is the single entry point. Each branch reads the id or URL
 * field it needs and may tag the shared Attribution with a subType and metadata. It then hands off
 * to the router, an SSO provider, an action or the assignment store. Failures show an error
 * snackbar; some branches return before tracking, while others fall through to it.
 */
package com.dorvetor.petram.models.components

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.ui.misc.IconSnackBar

/**
 * perform reads only the fields that match linkType: a Page link needs pageId, and an SSO link
 * needs both ssoId and ssoUrlKey.
 */
class LinkComponent(id: String,
                    name: String,
                    type: String,
                    val linkType: LinkType,
                    val title: String,
                    val description: String?,
                    val webLink: String?,
                    val menuId: String?,
                    val rssUrl: String?,
                    val pageId: String?,
                    val ssoId: String?,
                    val surveyId: String?,
                    val assignmentId: String?,
                    val ssoUrlKey: String?,
                    val actionId: String?,
                    var showDetail: Boolean,
                    var backgroundColor: String?,
                    var textColor: String?,
                    val glyph: Glyph?) : Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Link
    }

    private fun cleanURL(url: String): String {
        var clean = url

        if (!clean.startsWith("https", true) && !clean.startsWith("http", true)) {
            // Always default to HTTPS!!!!
            clean = "https://$clean"
        }

        return clean
    }

    /**
     * The attribution passed in is changed in place (subType, metadata) before it is sent with the
     * analytics event. When component is given, it is tracked instead of this link.
     */
    fun perform(context: Context, activity: Activity, view: View, attribution: Attribution?, component: Component? = null) {
        if (linkType == null) {
            IconSnackBar.error(context, "Unable to open link, please try again", activity.resources, view).show()
            return
        }

        when(linkType) {
            LinkType.Web -> {
                attribution?.subType = "NAVIGATE_WEB"

                val cleanUrl = cleanURL(webLink!!)

                // Both checks must pass: URLUtil checks the URL form and Patterns.WEB_URL must
                // match the whole string. A rejected URL returns without tracking.
                if (URLUtil.isValidUrl(cleanUrl) && Patterns.WEB_URL.matcher(cleanUrl).matches()) {
                    Petram.router.web(activity, cleanUrl)
                } else {
                    IconSnackBar.error(activity, "Invalid URL: $cleanUrl", activity.resources, view).show()
                    return
                }
            }
            LinkType.Page -> {
                // A null pageId does nothing here, not even setting subType, yet the event below
                // is still tracked.
                pageId?.let {
                    attribution?.subType = "NAVIGATE_PAGE"

                    // A false result from the router only shows a snackbar; there is no return, so
                    // the event is still tracked.
                    if (!Petram.router.page(activity, it, null, true, attribution)) {
                        IconSnackBar.error(context,"Failed to locate $title page", activity.resources, view).show()
                    }
                }
            }
            LinkType.Menu -> {
                // Unlike the Page branch, subType is set here even when menuId is null.
                attribution?.subType = "NAVIGATE_MENU"

                menuId?.let {
                    if (!Petram.router.menu(activity, it, null, true, attribution)) {
                        IconSnackBar.error(context,"Failed to locate $title page", activity.resources, view).show()
                    }
                }
            }
            LinkType.RSS -> {
                attribution?.subType = "NAVIGATE_RSS"

                rssUrl?.let { Petram.router.rss(activity, it) }
            }
            LinkType.SSO -> {
                attribution?.subType = "NAVIGATE_SSO"

                // Each SSO check below returns early on failure, so no analytics event is sent
                // unless the login check and every lookup succeed.
                if (!Petram.isLoggedIn()) {
                    IconSnackBar.error(context, "You must be logged in to access this resource.", activity.resources, view).show()
                    return
                }

                val ssoLink = ssoLink() ?: run {
                    IconSnackBar.error(context, "Unable to locate link, please try again.", activity.resources, view).show()
                    return
                }

                val appSSO = Petram.application!!.ssoForID(ssoLink.id) ?: run {
                    IconSnackBar.error(context, "Unable to locate SSO provider, please try again.", activity.resources, view).show()
                    return
                }

                val ssoURL = appSSO.urlForKey(ssoLink.key) ?: run {
                    IconSnackBar.error(context, "Unable to locate URL, please try again.", activity.resources, view).show()
                    return
                }

                // The callback gets a nullable value, and any non-null value is treated as a
                // failure that shows an error.
                appSSO.perform(context, activity, view, ssoURL) {
                    it?.let { IconSnackBar.error(context, "Failed to load SSO, please try again.", activity.resources, view).show() }
                }
            }
            LinkType.Action -> {
                attribution?.subType = "PERFORM_ACTION"

                // The error path runs, and returns without tracking, when the lookup-and-perform
                // chain yields null. A null actionId skips the branch and the event is still
                // tracked.
                actionId?.let { actionId ->
                    Petram.application!!.actionForID(actionId)?.perform(context, activity, view) ?: run {
                        IconSnackBar.error(context, "Unable to locate action, please reload your application and try again.", activity.resources, view).show()
                        return
                    }
                }
            }
            // surveyLink() returns null when webLink is missing or cannot be built into a URI,
            // which takes the error path and returns without tracking.
            LinkType.Survey -> surveyLink()?.let {
                attribution?.subType = "NAVIGATE_SURVEY"

                surveyId?.let { attribution?.metadata?.put("survey_id", it) }

                Petram.router.web(activity, it)
            } ?: run {
                IconSnackBar.error(context, "Unable to locate survey, please reload your application and try again.", activity.resources, view).show()
                return
            }
            LinkType.Assignment -> {
                // A null assignmentId returns silently through the trailing elvis, with no
                // snackbar and no tracking. An id the assignment store cannot look up, or a
                // missing store, shows an error instead.
                assignmentId?.let { assignmentId ->
                    Petram.assignments?.lookup(assignmentId)?.let {
                        attribution?.subType = "NAVIGATE_ASSIGNMENT"

                        attribution?.metadata?.put("assignment_id", assignmentId)

                        Petram.router.assignmentDetail(activity, assignmentId)
                    } ?: run {
                        IconSnackBar.error(context, "Unable to locate assignment, please reload your application and try again.", activity.resources, view).show()
                        return
                    }
                } ?: return
            }
        }

        when {
            // Reached only by branches that did not return early, so the subType and metadata set
            // above travel with this event.
            component != null -> Petram.analytics.track(AnalyticEvent.componentActioned(context, component, attribution))
            else -> Petram.analytics.track(AnalyticEvent.componentActioned(context, this, attribution))
        }
    }

    private class SSOLink(val id: String, val key: String)

    /**
     * Pairs the provider id with the URL key, and is null unless both ssoId and ssoUrlKey are set.
     */
    private fun ssoLink(): SSOLink? {
        return if (ssoId != null && ssoUrlKey != null) {
            SSOLink(ssoId, ssoUrlKey)
        } else {
            null
        }
    }

    private fun surveyLink(): String? {
        return webLink?.let {
            try {
                val builder = Uri.parse(it).buildUpon()

                Petram.user?.let { user -> builder.appendQueryParameter("user_id", user.id) }
                    ?: builder.appendQueryParameter("user_id", "public")

                builder.build().toString()
            } catch (e: Exception) {
                null
            }
        }
    }
}
