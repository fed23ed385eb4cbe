/*
 * Closed set of integration failures: missing field, validation reason, or unknown with optional
 * message.
 */
package com.dorvetor.petram.models

sealed class IntegrationError {
    data class MissingField(val field: String): IntegrationError()
    data class Validation(val reason: String): IntegrationError()
    data class Unknown(val message: String? = null): IntegrationError()
}
