/*
 * Pairs a required asset with a title, plus an optional glyph and optional text and background
 * colors, and reports itself as a File component.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class FileComponent(
    id: String,
    name: String,
    type: String,
    val title: String,
    val asset: Asset,
    val glyph: Glyph?,
    val textColor: String?,
    val backgroundColor: String?
): Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.File
    }
}
