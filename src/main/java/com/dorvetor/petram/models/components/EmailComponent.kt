/*
 * Describes an email action with a required recipient and title and an optional subject and body.
 * showDetail is the only mutable field, so callers can toggle it after construction.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class EmailComponent(
    id: String,
    name: String,
    type: String,
    val title: String,
    val recipient: String,
    val subject: String?,
    val body: String?,
    var showDetail: Boolean,
    val glyph: Glyph?,
    val textColor: String?,
    val backgroundColor: String?
): Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Email
    }
}
