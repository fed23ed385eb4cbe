/*
 * Handles the outcome of an interactive sign-in through the MSAL library and reduces it to one
 * true or false report through the callback given at construction. On success, the access token is
 * exchanged with the app's API for a login response while a loading dialog is shown. Errors and
 * cancellation report false at once. The AuthenticationProvider supplies logging, the dialog,
 * account storage, sign-out and the post-login step.
 */
package com.dorvetor.petram.azure

import android.app.Activity
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.LoginResponse
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException

/**
 * callback receives true only when the server returns a token; every other outcome, including a
 * response with neither token nor error, passes false.
 */
class AuthInteractiveCallback internal constructor(private val provider: AuthenticationProvider,
                                       private val activity: Activity,
                                       private val callback: (Boolean) -> Unit) : AuthenticationCallback {

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        provider.updateLogging("Azure AD successfully authenticated, logging in to Enspire")

        val dialog = provider.showLoadingDialog(activity)

        Petram.api.azureLogin(
                activity.applicationContext,
                authenticationResult.accessToken
        ).observe(ProcessLifecycleOwner.get(), Observer<LoginResponse> { response ->
            when {
                response.token != null -> {
                    provider.updateLogging("Completed Enspire login,")
                    // The dialog is not dismissed on this path; it is handed to afterLogin
                    // together with the token.
                    callback(true)
                    provider.afterLogin(
                            activity,
                            response.token,
                            dialog
                    )
                }
                response.error != null -> {
                    dialog.dismiss()
                    provider.updateLogging("Failed to login: ${response.error.detail}")
                    // The error snackbar appears only if the current layout contains main_layout;
                    // without it only the log entry remains.
                    val mainLayout: View? = activity.findViewById(R.id.main_layout)
                    mainLayout?.let {
                        IconSnackBar.error(
                                activity,
                                "Failed to login: ${response.error.detail}",
                                activity.resources,
                                it
                        ).show()
                    }
                    callback(false)
                }
                else -> {
                    dialog.dismiss()
                    callback(false)
                }
            }
        })

        // Runs right after the observer is attached, without waiting for the server's login
        // response.
        provider.updateAccount(authenticationResult.account, activity)
    }

    override fun onError(exception: MsalException) {
        provider.updateLogging("Authentication failed: $exception")

        if (exception is MsalClientException) {
            /*
            The error happened inside the MSAL SDK.
            Check inside the exception for details.
            */
            provider.updateLogging("Exception inside MSAL, more info inside MsalError.java, exception $exception")
        } else if (exception is MsalServiceException) {
            /*
            The error came from communicating with the token service.
            */
            provider.updateLogging("Exception when communicating with the STS, likely config issue, exception $exception")
        }

        // Clears the MSAL account after a failure; when app is null the sign-out is skipped, but
        // false is still reported.
        provider.app?.signOut(
                AccountSignOutCallback(provider, activity)
        )
        callback(false)
    }

    override fun onCancel() {
        provider.updateLogging("User cancelled Azure AD login.")
        callback(false)
    }
}
