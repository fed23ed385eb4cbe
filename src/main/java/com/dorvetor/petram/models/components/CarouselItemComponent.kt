/*
 * Describes one carousel entry: an asset to show, an optional title and caption, and an optional
 * link component. It reports itself as a CarouselItem.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class CarouselItemComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val caption: String?,
    val asset: Asset,
    val link: LinkComponent?
): Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.CarouselItem
    }
}
