/*
 * Icon reference whose url prefers glyphUrl over the asset's URL; isEmpty ignores color entirely.
 */
package com.dorvetor.petram.models

import java.net.URL

data class Glyph (val asset: Asset?, val color: String?, val glyphUrl: URL?) {
    val url: URL?
        get() {
            return glyphUrl ?: asset?.assetURL()
        }

    val isEmpty: Boolean
        get() {
            return asset == null && glyphUrl == null
        }
}
