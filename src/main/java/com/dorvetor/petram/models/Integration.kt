/*
 * Identified action run from an Activity with map data; results arrive through MutableLiveData.
 */
package com.dorvetor.petram.models

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import java.util.HashMap

interface Integration {
    val id: String

    fun perform(activity: Activity, data: HashMap<String, Any>): MutableLiveData<IntegrationResponse>
    fun logout()
}
