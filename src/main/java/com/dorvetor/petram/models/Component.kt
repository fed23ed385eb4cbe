package com.dorvetor.petram.models

// Base of every page component; Gson picks the subclass from the "type" field.
abstract class Component(
    val id: String,
    val name: String,
    val type: String
) {
    // Set while a titled section is built; client-side state, not part of the JSON.
    @Transient
    var insideSection: Boolean = false

    abstract fun componentType(): ComponentType
}
