/*
 * Completes a login request by setting a LoginResponse on the LiveData held in the shared
 * AtomicReference. On success it carries a Token built from the response fields; otherwise it
 * carries an error.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Token
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientOktaLoginClosure(private val loginResponse: AtomicReference<MutableLiveData<LoginResponse>?>, private val context: Context) :
    Callback<LoginAPIResponse> {

    override fun onFailure(call: Call<LoginAPIResponse>, t: Throwable) {
        // The reference is read when the callback runs, so the result goes to whichever LiveData
        // it holds at that moment. It must be non-null here or the !! throws.
        loginResponse.get()!!.value = LoginResponse(token = null, error = Error.unknown(context.resources.getString(R.string.error_failCompleteLogin)))
    }

    override fun onResponse(call: Call<LoginAPIResponse>, response: Response<LoginAPIResponse>) {
        response.body()?.let { it ->
            loginResponse.get()!!.value = LoginResponse(token = Token(accessToken = it.accessToken, clientId = it.clientId, userId = it.userId, setupMfa = it.setupMfa), error = null)
        } ?: run {
            // Inflate error and return
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            loginResponse.get()!!.value = LoginResponse(token = null, error = error.loginError())
        }
    }
}
