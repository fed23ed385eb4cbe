/*
 * Contract for an Activity-driven login mechanism that reports its state, presents, validates,
 * challenges with a success callback and logs out; exclusive() defaults to false.
 */
package com.dorvetor.petram.models

import android.app.Activity

interface AuthenticationProvider {
    val loggedIn: Boolean
    val live: Boolean

    fun validate(activity: Activity)
    fun present(activity: Activity)
    fun challenge(activity: Activity, callback: ((success: Boolean) -> Unit))
    fun logout(activity: Activity)
    fun exclusive(): Boolean {
        return false
    }

}
