/*
 * Bridges an MSAL single-account sign-out result back to AuthenticationProvider: success clears
 * its account through updateAccount, while failure only writes the exception to its debug log.
 */
package com.dorvetor.petram.azure

import android.app.Activity

import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

class AccountSignOutCallback(
	private val provider: AuthenticationProvider,
	private val activity: Activity
) : ISingleAccountPublicClientApplication.SignOutCallback {
	override fun onSignOut() {
		provider.updateAccount(null, activity)
	}
	
	override fun onError(exception: MsalException) {
		provider.updateLogging(exception.toString())
	}
}
