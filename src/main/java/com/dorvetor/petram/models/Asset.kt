/*
 * Chooses the URL to load an asset from, preferring the Filestack CDN when a Filestack ID exists.
 */
package com.dorvetor.petram.models

import android.content.res.Resources
import java.net.URL

data class Asset(
        val id: String,
        val name: String?,
        val url: URL,
        val filestack: String?,
        val details: AssetDetails
) {

    fun assetURL(): URL {

        val widthPixels = Resources.getSystem().displayMetrics.widthPixels

        filestack?.let { filestackId ->

            details.image?.let { image ->
                if (image.width > widthPixels) {
                    val baseStackURL = URL("https://cdn.filestackcontent.com/auto_image/compress/resize=width:${widthPixels}/")
                    return URL(baseStackURL, filestackId)
                }
            }

            val baseStackURL = URL("https://cdn.filestackcontent.com/auto_image/compress/")
            return URL(baseStackURL, filestackId)
        }

        // Without a Filestack ID, the stored URL is used unchanged.
        return url
    }
}
