/*
 * Forwards permission results to an optional handler; with none set they are dropped, and the
 * handler's Boolean is ignored.
 */
package com.dorvetor.petram

class Permissions {

    var handler: ((Int, Array<out String>, IntArray) -> Boolean)? = null

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        handler?.let {
            it(requestCode, permissions, grantResults)
        }
    }
}
