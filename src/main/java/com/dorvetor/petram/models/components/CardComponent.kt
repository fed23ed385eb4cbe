/*
 * Refers to a card by card id and template id, and checks with the running Petram application
 * whether that card resolves. testCard builds a placeholder instance.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class CardComponent(
    id: String,
    name: String,
    type: String,
    val cardId: String,
    val templateId: String
): Component(id, name, type) {

    fun cardAvailable(): Boolean {
        // Blank ids return false before any lookup. A null application makes the safe call yield
        // null, which also gives false.
        return cardId.isNotBlank() &&
                templateId.isNotBlank() &&
                Petram.application?.cardFor(cardId, templateId) != null
    }

    companion object {
        fun testCard(): CardComponent {
            return CardComponent(
                "test",
                "",
                "Card",
                "a",
                "a"
            )
        }
    }

    override fun componentType(): ComponentType {
        return ComponentType.Card
    }
}
