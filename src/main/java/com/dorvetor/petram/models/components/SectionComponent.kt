/*
 * Component grouping child components under a title, with flags for hiding the title and for
 * collapsing. Initial state and title size may be null; titleColor is a var.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class SectionComponent(
    id: String,
    name: String,
    type: String,
    val title:String,
    val components: Array<Component>,
    val hideTitle: Boolean,
    val collapsible: Boolean,
    var titleColor: String?,
    val initialState: SectionState?,
    val titleSize: SectionTitleSize?
) : Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.Section
    }
}
