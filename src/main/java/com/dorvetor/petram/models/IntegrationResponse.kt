/*
 * Mutable result pairing an optional Intent with an optional integration error.
 */
package com.dorvetor.petram.models

import android.content.Intent

data class IntegrationResponse(var intent: Intent?, var error: IntegrationError?)
