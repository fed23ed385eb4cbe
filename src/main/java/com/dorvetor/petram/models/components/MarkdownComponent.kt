/*
 * Wraps markdown text as a Component that carries optional read-more settings and always reports
 * the Markdown component type.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class MarkdownComponent(id: String,
                        name: String,
                        type: String,
                        val markdown: String,
                        var readMore: Boolean? = null,
                        var readMoreLines: Int = 5,
                        var readMoreText: String? = null,
                        var readMoreTextColor: String? = null,
                        var readMoreToggled: Boolean = false) : Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Markdown
    }

    /**
     * Convenience constructor that supplies md as the id and Markdown as the name and type, while
     * the read-more fields keep their defaults.
     */
    constructor(markdown: String) : this("md", "Markdown", "Markdown", markdown)
}
