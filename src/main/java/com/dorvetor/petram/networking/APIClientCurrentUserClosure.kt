/*
 * Resolves the current user from a user lookup and posts a UserResponse holding either that user
 * or an error into the LiveData in the shared AtomicReference. The server returns a list of which
 * only the first entry is used. Each branch uses !!, so the reference must be non-null when a
 * callback runs.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientCurrentUserClosure (private val userResponse:AtomicReference<MutableLiveData<UserResponse>?>, private val context: Context): Callback<UserAPIResponse> {

    override fun onFailure(call: Call<UserAPIResponse>, t: Throwable) {
        userResponse.get()!!.value = UserResponse(null, Error.unknown())
    }

    override fun onResponse(call: Call<UserAPIResponse>, response: Response<UserAPIResponse>) {
        val serverResponse = response.body()
        if (serverResponse != null) {
            // An empty list gives a not-found error with a localized message rather than a null
            // user with no error.
            val clientUser = serverResponse.clientUsers.firstOrNull()
            if (clientUser != null) {
                userResponse.get()!!.value = UserResponse(clientUser, null)
            } else {
                val locateError = Error.notFound(context.resources.getString(R.string.error_failLocateUser))
                userResponse.get()!!.value = UserResponse(null, locateError)
            }
        } else {
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            userResponse.get()!!.value = UserResponse(null, errorResponse.userError())
        }
    }
}
