/*
 * Single-method hook that receives an optional, possibly null data map.
 */
package com.dorvetor.petram.models

import java.util.HashMap

interface AuthenticationProviderRegistration {
    fun register(data: HashMap<String, Any>?)
}
