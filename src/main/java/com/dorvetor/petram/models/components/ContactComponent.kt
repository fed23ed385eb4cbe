/*
 * Holds contact details for display. Phone, email and website are each optional and each has its
 * own optional color, alongside a required title and asset, optional notes, and optional text and
 * background colors.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class ContactComponent(
    id: String,
    name: String,
    type: String,
    val title: String,
    val phoneNumber: String?,
    val emailAddress: String?,
    val website: String?,
    val notes: String?,
    val asset: Asset,
    val colorEmail: String?,
    val colorPhoneNumber: String?,
    val colorWebsite: String?,
    val textColor: String?,
    val backgroundColor: String?
): Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Contact
    }
}
