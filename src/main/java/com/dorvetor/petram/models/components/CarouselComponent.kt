/*
 * Groups carousel items in an array and offers a filtered copy of them.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class CarouselComponent(
    id: String,
    name: String,
    type: String,
    val items: Array<CarouselItemComponent>
): Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Carousel
    }

    /**
     * Builds a new array in the original order, keeping only items whose asset is not null. The
     * items field itself is left unchanged.
     */
    fun safeItems(): Array<CarouselItemComponent> {
        val items = mutableListOf<CarouselItemComponent>()
        for (item in this.items) {
            if (item.asset != null) items.add(item)
        }
        return items.toTypedArray()
    }
}
