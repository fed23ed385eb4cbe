/*
 * Data class pairing an optional Page with an optional Error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Page

data class PageResponse(
    val page: Page?,
    val error: Error?,
)
