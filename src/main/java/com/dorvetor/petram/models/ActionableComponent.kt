/*
 * Declares a one-method contract for components that carry out an action through perform.
 */
package com.dorvetor.petram.models

interface ActionableComponent {
    fun perform()
}
