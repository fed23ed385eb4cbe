/*
 * Holds a config and an application, each nullable, plus an optional error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Config

data class ApplicationResponse(
    var config: Config?,
    var app: Application?,
    val error: Error?
)
