/*
 * Holds an API error; unknown() gives a fallback with code UNKNOWN and status 500.
 */
package com.dorvetor.petram.networking

data class APIError(val id: String, val code: String, val status: Int, val detail: String, val error: String?) {
    companion object {
        fun unknown(): APIError {
            return APIError("", "UNKNOWN", 500, "Something went wrong", null)
        }
    }
}
