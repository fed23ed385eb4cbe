/*
 * Describes a failure by type, HTTP-style status code and detail text, with factories for unknown,
 * not-found and unauthorized errors.
 */
package com.dorvetor.petram.networking

data class Error(
    val type: ErrorType,
    val status: Int,
    val detail: String,
) {
    companion object {
        /**
         * A default message is used only when the message is null. For example, unknown("timeout")
         * yields Unknown, 500, "timeout".
         */
        fun unknown(message: String? = null): Error {
            return if (message != null) {
                Error(ErrorType.Unknown, 500, message)
            } else {
                Error(ErrorType.Unknown, 500, "An unknown error occurred. Please try again.")
            }
        }

        /**
         * Uses the same null check as unknown, with NotFound and 404. The factory below uses
         * Unauthorized and 401.
         */
        fun notFound(message: String? = null): Error {
            return if (message != null) {
                Error(ErrorType.NotFound, 404, message)
            } else {
                Error(ErrorType.NotFound, 404, "Resource not found")
            }
        }

        fun unauthorizedError(message: String? = null): Error {
            return if (message != null) {
                Error(ErrorType.Unauthorized, 401, message)
            } else {
                Error(ErrorType.Unauthorized, 401, "Unauthorized")
            }
        }
    }
}
