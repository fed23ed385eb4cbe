/*
 * Data class pairing an optional PresignedAsset with an optional Error.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.PresignedAsset

data class PresignedAssetResponse(
    val asset: PresignedAsset?,
    val error: Error?,
)
