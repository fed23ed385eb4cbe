/*
 * Component carrying login and onboarding button settings. Both button texts may be null, but both
 * colours are non-null strings.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class OnboardingComponent(
    id: String,
    name: String,
    type: String,
    val loginButtonText: String?,
    val loginButtonColor: String,
    val onboardingButtonText: String?,
    val onboardingButtonColor: String
) : Component(id, name, type) {
    override fun componentType(): ComponentType {
        return ComponentType.Onboarding
    }
}
