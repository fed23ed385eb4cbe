/*
 * Converts the outcome of a change-password call into a ChangePasswordResponse, where a null error
 * means success, and posts it to the LiveData held in the shared AtomicReference. Every branch
 * dereferences that reference with !!, so it must hold a LiveData whenever a callback runs.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientChangePasswordClosure (private val changePasswordResponse: AtomicReference<MutableLiveData<ChangePasswordResponse>?>, private val context: Context): Callback<ChangePasswordAPIResponse> {

    override fun onFailure(call: Call<ChangePasswordAPIResponse>, t: Throwable) {
        changePasswordResponse.get()!!.value = ChangePasswordResponse(Error.unknown())
    }

    override fun onResponse(call: Call<ChangePasswordAPIResponse>, response: Response<ChangePasswordAPIResponse>) {
        val serverResponse = response.body()
        if (serverResponse != null) {
            // A parsed body that still carries an error is reported with the local
            // unable-to-change message, not the server's own text.
            if (serverResponse.error != null) {
                changePasswordResponse.get()!!.value = ChangePasswordResponse(Error.unauthorizedError(context.resources.getString(R.string.error_unableChangePass)))
            } else {
                changePasswordResponse.get()!!.value = ChangePasswordResponse(null)
            }
        } else {
            // Retrofit leaves body() null for non-2xx replies, so the error payload is parsed from
            // errorBody() instead.
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            changePasswordResponse.get()!!.value = ChangePasswordResponse(errorResponse.changePasswordError())
        }
    }
}
