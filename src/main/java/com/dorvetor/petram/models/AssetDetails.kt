/*
 * Holds an asset's MIME type, integer size and nullable image dimensions, compared by value.
 */
package com.dorvetor.petram.models

data class AssetDetails(
    val mimeType: String,
    val size: Int,
    val image: AssetDimensions?
)
