/*
 * Holds a width and height; as a data class it compares by value.
 */
package com.dorvetor.petram.models

data class AssetDimensions(
    val width: Int,
    val height: Int
)
