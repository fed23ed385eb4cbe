/*
 * Loads the application configuration, spreads its parts into Petram's global state, and then
 * posts an ApplicationResponse with the first client config and the first application. On success
 * it copies the locale into the config and the SSO list into the application, then hands completed
 * action ids, assignments and the app version to their stores. It then logs and posts the result,
 * skipping each optional part that is absent.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientGetApplicationClosure (private val appResponse: MutableLiveData<ApplicationResponse>, private val context: Context) : Callback<APIResponse> {

    override fun onFailure(call: Call<APIResponse>, t: Throwable) {
        appResponse.value = ApplicationResponse(null, null, Error.unknown(context.resources.getString(R.string.error_failedLoadApp)))
    }

    override fun onResponse(call: Call<APIResponse>, response: Response<APIResponse>) {
        val serverResponse = response.body()
        if (serverResponse != null) {
            val petramConfig = serverResponse.publicClientConfigs?.firstOrNull()
            petramConfig?.currentLocale = serverResponse.currentLocale
            val application = serverResponse.userApplications?.firstOrNull()
            serverResponse.publicSsos?.let { application?.ssos = it.toTypedArray()}
            // If the server omits completed ids while a user is set, setCompleted receives an
            // empty set, and with no user it is not called at all.
            serverResponse.completedActionIds?.let { Petram.actions.setCompleted(context, it.toMutableSet())} ?: run {
                if (Petram.user != null) {
                    Petram.actions.setCompleted(context, mutableSetOf())
                }
            }
            application?.assignments?.let { Petram.assignments.setAssignments(it) }
            serverResponse.applicationVersion?.let { Petram.storage.setApplicationVersion(context, it) }
            Petram.diagnostics?.log("Petram.config fetched from API")
            appResponse.value = ApplicationResponse(petramConfig, application, null)
         } else {
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            appResponse.value = ApplicationResponse(null, null, errorResponse.applicationError())
        }
    }
}
