/*
 * Turns the reply to an MFA preference update into an UpdateMFAResponse, set on the LiveData held
 * in the shared AtomicReference. A body with a user and an MFA entry yields both; missing entries,
 * call failures and error bodies yield only an Error.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientUpdateMFAPreferenceClosure(private val mfaResponse: AtomicReference<MutableLiveData<UpdateMFAResponse>?>,
                                  private val context: Context) :
    Callback<UpdateMFAAPIResponse> {
    /**
     * Any failure, whatever the throwable, is reported as Error.unknown.
     */
    override fun onFailure(call: Call<UpdateMFAAPIResponse>?, t: Throwable?) {
        mfaResponse.get()!!.value = UpdateMFAResponse(null, null, Error.unknown())
    }

    override fun onResponse(call: Call<UpdateMFAAPIResponse>, response: Response<UpdateMFAAPIResponse>) {
        val body = response.body()
        if (body != null) {
            // Only the first entry of each list is used, and an empty list counts as not found.
            val user = body.clientUsers.firstOrNull()
            if (user != null) {
                val mfa = body.mfaResponse.firstOrNull()
                if (mfa != null) {
                    mfaResponse.get()!!.value = UpdateMFAResponse(user, mfa, null)
                } else {
                    val errorString = context.resources.getString(R.string.error_failLocateMFA)
                    mfaResponse.get()!!.value = UpdateMFAResponse(null, null, Error.notFound(errorString))
                }
            } else {
                val errorString = context.resources.getString(R.string.error_failLocateUser)
                mfaResponse.get()!!.value =  UpdateMFAResponse(null, null, Error.notFound(errorString))
            }
        } else {
            // With no body, the error body text is parsed and its changePasswordError is posted.
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            mfaResponse.get()!!.value = UpdateMFAResponse(null, null, errorResponse.changePasswordError())
        }
    }
}
