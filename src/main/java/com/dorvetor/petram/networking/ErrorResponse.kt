/*
 * Holds a parsed server error body and turns it into the app's Error values, each carrying an
 * ErrorType, a status code and a user-facing message. inflate parses a raw response body,
 * accepting either a wrapper with error or errors fields or a bare error object, and falls back to
 * a generic unknown error. The per-operation methods then pick a case from error.status, from
 * error.code, or from text found through message(). Callers inflate first, then call the method
 * matching the request that failed. Cases no branch matches end as ErrorType.Unknown with status
 * 500.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * error is declared non-null, but Gson fills fields without Kotlin's null checks, so it can be
 * null after inflate; the methods below therefore test it with ?. and == null.
 */
internal data class ErrorResponse(var error: APIError, val errors: List<APIError>? = null) {
    /**
     * Returns the primary error's detail when error is set, else the error text of the first entry
     * in errors, else an empty string; the onboarding methods match against this text.
     */
    fun message(): String {
        this.error?.let {
            return it.detail
        }
        // Reached only when error is null; an empty or absent errors list falls through to the
        // empty string.
        this.errors?.firstOrNull()?.error?.let {
            return it
        }
        return ""
    }

    /**
     * Example: status 404 gives NotFound carrying 404, while status 403 gives Unknown with 500
     * whatever the server sent.
     */
    fun applicationError(): com.dorvetor.petram.networking.Error {
        if (this.error == null) {
            return com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Failed to load application. no error or application found"
            )
        }
        val status = this.error?.status ?: 500
        return when (status) {
            404 -> com.dorvetor.petram.networking.Error(
                ErrorType.NotFound, this.error.status, "Failed to locate application"
            )
            else -> com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Encountered unknown error locating user"
            )
        }
    }

    /**
     * Maps 404 to NotFound and 400 to Unauthorized, keeping the server status; any other status,
     * or no error at all, gives Unknown 500.
     */
    fun pageError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            404 -> com.dorvetor.petram.networking.Error(
                ErrorType.NotFound, this.error.status, "Failed to locate page"
            )
            400 -> com.dorvetor.petram.networking.Error(
                ErrorType.Unauthorized, this.error.status, "Not authorized to view page"
            )
            else -> com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Encountered unknown error locating page"
            )
        }
    }

    /**
     * Same shape as applicationError: a null error or any status other than 404 yields Unknown
     * 500.
     */
    fun userError(): com.dorvetor.petram.networking.Error {
        if (this.error == null) {
            return com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Encountered unknown error locating user"
            )
        }
        val status = this.error?.status ?: 500
        return when (status) {
            404 -> com.dorvetor.petram.networking.Error(
                ErrorType.NotFound, this.error.status, "Failed to locate user"
            )
            else -> com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Encountered unknown error locating user"
            )
        }
    }

    /**
     * Only 401 is treated as a rejected current password; everything else, including a missing
     * error, is reported as a generic failure with 500.
     */
    fun changePasswordError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            401 -> com.dorvetor.petram.networking.Error(
                ErrorType.Unauthorized,
                this.error.status,
                "Unauthorized. Current password invalid."
            )
            else -> com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Failed to change password, please try again."
            )
        }
    }

    /**
     * Picks among four outcomes: an entry from errors, MFA required, MFA passcode rejected, or bad
     * credentials, with Unknown 500 for anything else.
     */
    fun loginError(): com.dorvetor.petram.networking.Error {
        if (this.error == null) {
            // With no primary error, the first entry's text becomes the message and that entry's
            // own status is kept, e.g. errors [{status 403, error "x"}] gives Unauthorized, 403,
            // "x".
            this.errors?.firstOrNull()?.error?.let {
                return com.dorvetor.petram.networking.Error(
                    ErrorType.Unauthorized, errors!!.first().status, it
                )
            }
            return com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Failed to login, something went wrong. Please try again."
            )
        }
        when (this.error.status) {
            401 -> {
                // A 401 carrying code MFA_ENABLED means a second factor is needed; the
                // case-sensitive detail check separates a rejected passcode from one that was not
                // supplied.
                if (this.error.code == "MFA_ENABLED") {
                    if (this.error.detail.contains("Passcode is not valid")) {
                        return com.dorvetor.petram.networking.Error(
                            ErrorType.MFAEnabled,
                            this.error.status,
                            "invalid verification code, please try again with a valid code."
                        )
                    }
                    return com.dorvetor.petram.networking.Error(
                        ErrorType.MFAEnabled,
                        this.error.status,
                        "MFA is enabled, please login with two-factor authentication."
                    )
                }
                // Any other 401 is a plain credential failure.
                return com.dorvetor.petram.networking.Error(
                    ErrorType.Unauthorized, this.error.status,
                    "Invalid login credentials. Please try again with valid credentials."
                )
            }
            else -> return com.dorvetor.petram.networking.Error(
                ErrorType.Unknown,
                500,
                "Failed to login, please try again with valid credentials."
            )
        }
    }

    /**
     * Matches the text from message() case-insensitively; branch order settles overlaps, so text
     * containing both phrases is reported as already completed.
     */
    fun onboardingError(): com.dorvetor.petram.networking.Error {
        when {
            message().contains("already completed", ignoreCase = true) -> return Error(
                ErrorType.BadRequest,
                400,
                "You have already completed onboarding. Please login."
            )
            message().contains("failed to locate", ignoreCase = true) -> return Error(
                ErrorType.BadRequest,
                400,
                "Failed to locate user with the provided information. Please verify your input."
            )
            else -> return Error(
                ErrorType.Unknown,
                500,
                "Something went wrong during lookup. Please try again."
            )
        }
    }

    /**
     * Checks run top to bottom on message(), so the first phrase found wins; an empty message
     * matches none and gives Unknown 500.
     */
    fun completeOnboardingError(): com.dorvetor.petram.networking.Error {
        return when {
            message().contains("already completed", ignoreCase = true) -> Error(
                ErrorType.BadRequest,
                400,
                "You have already completed onboarding. Please login."
            )
            // An email conflict is checked before a username conflict, so text naming both reports
            // the email.
            message().contains("Email address is already in use", ignoreCase = true) -> Error(
                ErrorType.BadRequest,
                400,
                "Email address already registered. Please try again with a different email address or login."
            )
            message().contains("Username is already in use", ignoreCase = true) -> Error(
                ErrorType.BadRequest,
                400,
                "Username is already in use. Please try again with a different username or login."
            )
            message().contains("failed to locate", ignoreCase = true) -> Error(
                ErrorType.BadRequest,
                400,
                "Failed to locate user with the provided information. Please verify your input."
            )
            else -> Error(
                ErrorType.Unknown,
                500,
                "Failed to complete onboarding, please try again."
            )
        }
    }

    /**
     * Statuses 401, 500 and 400 each get their own message; the returned status is a literal equal
     * to the matched value rather than read from error.
     */
    fun verifyMFAError(): com.dorvetor.petram.networking.Error {
        when (this.error?.status) {
            401 -> return Error(ErrorType.Unauthorized, 401, "Incorrect verification code, validation failed.")
            500 -> return Error(ErrorType.Unknown, 500, "Something went wrong verifying two-factor authentication, please try again.")
            400 -> return Error(ErrorType.BadRequest, 400, "Invalid two-factor authentication payload.")
            else -> return Error(ErrorType.Unknown, 500, "Failed to verify two-factor authentication, please try again.")
        }
    }

    /**
     * On 400 the detail text picks the message, using the same wording as completeOnboardingError;
     * an unmatched 400 detail falls to Unknown 500.
     */
    fun triggerMFAError(): com.dorvetor.petram.networking.Error {
        when (this.error?.status) {
            400 -> {
                when {
                    this.error.detail.contains("already completed", ignoreCase = true) -> return Error(ErrorType.BadRequest, 400, "You have already completed onboarding. Please login.")
                    this.error.detail.contains("Email address is already in use", ignoreCase = true) -> return Error(ErrorType.BadRequest, 400, "Email address already registered. Please try again with a different email address or login.")
                    this.error.detail.contains("Username is already in use", ignoreCase = true) -> return Error(ErrorType.BadRequest, 400, "Username is already in use. Please try again with a different username or login.")
                    else -> return Error(ErrorType.Unknown, 500, "Failed to complete onboarding, please try again.")
                }
            }
            // A server 500 is reported as BadRequest with status 400, while other statuses stay
            // Unknown 500.
            500 -> return Error(ErrorType.BadRequest, 400, "Failed to resend two-factor code, please try again.")
            else -> return Error(ErrorType.Unknown, 500, "Failed to resend two-factor code, please try again.")
        }
    }

    /**
     * Ignores the parsed body and returns the same Unknown 500 error every time; messagingError
     * and ssoTokenError below behave alike.
     */
    fun ingestAnalyticsError(): com.dorvetor.petram.networking.Error {
        return Error(ErrorType.Unknown, 500, "Failed to ingest analytics, please try again.")
    }

    fun messagingError(): com.dorvetor.petram.networking.Error {
        return Error(ErrorType.Unknown, 500, "Failed to register/disable token, please try again.")
    }

    fun ssoTokenError(): com.dorvetor.petram.networking.Error {
        return Error(ErrorType.Unknown, 500, "Failed perform SSO, please try again.")
    }

    /**
     * A 400 passes the server's detail through verbatim as the message, a 500 becomes BadRequest
     * 400 with fixed text, and anything else is Unknown 500; assignmentsError,
     * updateAssignmentError and updateTagsError follow the same pattern.
     */
    fun performActionError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            400 -> Error(ErrorType.BadRequest, 400, this.error.detail)
            500 -> Error(
                ErrorType.BadRequest,
                400,
                "Encountered error performing action, please try again."
            )
            else -> Error(ErrorType.Unknown, 500, "Failed to perform, please try again.")
        }
    }

    fun assignmentsError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            400 -> Error(ErrorType.BadRequest, 400, this.error.detail)
            500 -> Error(
                ErrorType.BadRequest, 400, "Encountered error fetching assignments, please try again."
            )
            else -> Error(ErrorType.Unknown, 500, "Failed to fetch assignments, please try again.")
        }
    }

    fun updateAssignmentError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            400 -> Error(ErrorType.BadRequest, 400, this.error.detail)
            500 -> Error(
                ErrorType.BadRequest, 400, "Encountered error updating assignment, please try again."
            )
            else -> Error(ErrorType.Unknown, 500, "Failed to update assignment, please try again.")
        }
    }

    fun updateTagsError(): com.dorvetor.petram.networking.Error {
        return when (this.error?.status) {
            400 -> Error(ErrorType.BadRequest, 400, this.error.detail)
            500 -> Error(
                ErrorType.BadRequest, 400, "Encountered error updating preferences, please try again."
            )
            else -> Error(ErrorType.Unknown, 500, "Failed to update preferences, please try again.")
        }
    }

    companion object {
        /**
         * Fallback used whenever the body cannot be read; its contents come from
         * APIError.unknown().
         */
        private fun unknown(): ErrorResponse = ErrorResponse(APIError.unknown())

        /**
         * Never throws: every path returns an ErrorResponse, so the mapping methods always have
         * something to work on.
         */
        internal fun inflate(body: String?): ErrorResponse {
            if (body == null) return unknown()
            // The snake_case policy maps multiword JSON keys onto camelCase properties; without it
            // such fields would stay unset.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            try {
                val response = gson.fromJson(body, ErrorResponse::class.java)
                // Gson returns null for an empty body, so a direct APIError parse is tried before
                // settling on unknown.
                if (response == null) {
                    return gson.fromJson(body, APIError::class.java)?.let {
                        ErrorResponse(it)
                    } ?: unknown()
                }
                // A bare error object parses as a wrapper with both fields unset and is reparsed
                // as APIError; e.g. {"status": 404, "detail": "x"} becomes ErrorResponse(error =
                // APIError with status 404), so userError() then returns NotFound.
                if (response.error == null && response.errors == null && response.error == null) {
                    gson.fromJson(body, APIError::class.java)?.let {
                        return ErrorResponse(it)
                    }
                    return unknown()
                }
                return response
            } catch (e: Exception) {
                // Malformed JSON or a type mismatch makes Gson throw; the exception is swallowed
                // and reported as unknown.
                return unknown()
            }
        }
    }
}
