/*
 * Reports the outcome of the forgot request as a ForgotResponse in the LiveData held by the shared
 * AtomicReference, which must be non-null when a callback runs because every branch uses !!.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientForgotClosure (private val forgotResponse:AtomicReference<MutableLiveData<ForgotResponse>?>, private val context: Context): Callback<ForgotAPIResponse> {

    override fun onFailure(call: Call<ForgotAPIResponse>, t: Throwable) {
        forgotResponse.get()!!.value = ForgotResponse(Error.unknown())
    }

    override fun onResponse(call: Call<ForgotAPIResponse>, response: Response<ForgotAPIResponse>) {
        if (response.code() == 200) {
            forgotResponse.get()!!.value = ForgotResponse(null)
        } else {
            // Any status other than 200, whatever its body, is reported as a not-found error with
            // the local no-record message.
            forgotResponse.get()!!.value = ForgotResponse(Error.notFound(context.resources.getString(R.string.error_noLocateRecord)))
         }
    }
}
