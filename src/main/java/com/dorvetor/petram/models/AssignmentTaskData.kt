/*
 * Carries the type-specific settings of an assignment task, all nullable, and builds a survey URL
 * tagged with the current user's id or "public".
 */
package com.dorvetor.petram.models

import android.net.Uri
import com.dorvetor.petram.Petram

class AssignmentTaskData (
    val componentId: String?,
    val shouldWatchVideoToEnd: Boolean?,
    val componentHighlightColor: String?,
    val actionId: String?,
    val surveyId: String?,
    val surveyLink: String?,

    val pageId: String?,
    val pageViewMinLength: Int?,
    val detectScrollToBottom: Boolean?
) {

    fun buildSurveyLink(): String? {
        val url = surveyLink ?: return null
        // Any exception from parsing or building the URL yields null rather than propagating.
        return try {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            // A null result here means there is no user, so with no user the link gets
            // ?user_id=public.
            if (Petram.user?.let { builder.appendQueryParameter("user_id", it.id) } == null) {
                builder.appendQueryParameter("user_id", "public")
            }
            builder.build().toString()
        } catch (e: Exception) { null }
    }
}
