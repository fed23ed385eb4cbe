/*
 * Holds only a nullable error, so the type carries no other data.
 */
package com.dorvetor.petram.networking

data class UpdateTagsResponse (
    val error: Error?
)
