/*
 * Builds a tel: URI from the number and starts either ACTION_CALL or ACTION_DIAL with it. When
 * permission is still needed, the choice is made later, inside a handler installed on
 * Petram.permissions.
 */
package com.dorvetor.petram.ui.misc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorvetor.petram.Petram

// Calls a phone number. Asks for CALL_PHONE first; without an activity to ask from,
// or when the permission is denied, opens the dialer with the number instead.
class Dialer(private val phoneNumber: String, private val context: Context, private val activity: Activity?) {

    fun dial() {
        // The local copy is non-null after the check and is captured by the handler below.
        val activity = this.activity
        if (activity == null) {
            start(Intent.ACTION_DIAL, context)
            return
        }

        // With CALL_PHONE already granted, the number is called at once with no prompt.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            start(Intent.ACTION_CALL, activity)
            return
        }

        // BaseActivity.onRequestPermissionsResult forwards the answer to Petram.permissions
        Petram.permissions.handler = { requestCode, _, grantResults ->
            if (requestCode == Permissions.CALL_PHONE) {
                // Clears itself so it answers only this one request. Any handler set before it was
                // overwritten.
                Petram.permissions.handler = null
                // An empty grantResults means the request was cancelled; that case falls back to
                // the dialer.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start(Intent.ACTION_CALL, activity)
                } else {
                    start(Intent.ACTION_DIAL, activity)
                }
                // True marks the result as handled; other request codes return false and leave
                // this handler installed.
                true
            } else {
                false
            }
        }
        // The handler must be set before this call, since the answer arrives later through it.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), Permissions.CALL_PHONE)
    }

    private fun start(action: String, context: Context) {
        val intent = Intent(action, Uri.fromParts("tel", phoneNumber, null))
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
