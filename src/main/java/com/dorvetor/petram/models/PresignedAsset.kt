/*
 * Describes an uploaded asset and works out the URL to load it from.
 */
package com.dorvetor.petram.models

import java.net.MalformedURLException
import java.net.URL

data class PresignedAsset constructor(
    val id: String,
    val name: String?,
    val url: URL,
    val filestack: String?,
    val details: AssetDetails,
    val presignedUrl: String
) {
    @Throws(MalformedURLException::class)
    fun assetURL(): URL =
        if (filestack != null) {
            // A relative filestack value is appended after the base's trailing slash, while an
            // absolute URL in it replaces the base entirely.
            URL(URL("https://cdn.filestackcontent.com/auto_image/compress/"), filestack)
        } else url
}
