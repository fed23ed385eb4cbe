/*
 * Wraps a raw HTML string as a component.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class HTMLComponent(
    id: String,
    name: String,
    type: String,
    val html: String
): Component(id, name, type) {

    /**
     * Convenience form for markup alone: the id and name are empty and the type is "HTML".
     */
    constructor(html: String): this("", "", "HTML", html)

    override fun componentType(): ComponentType {
        return ComponentType.HTML
    }
}
