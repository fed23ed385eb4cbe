/*
 * Holds one titled, typed value for a card section, with a check on its item type.
 */
package com.dorvetor.petram.models

class CardSectionItem(val title: String, val itemType: CardSectionItemType, val value: String) {
    fun valid(): Boolean {
        return itemType != null
    }
}
