/*
 * Reports MFA verification as a VerifyMFAResponse that holds only an error, with null meaning
 * success. It is posted to the LiveData inside an AtomicReference, which must not be null when a
 * callback fires.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientVerifyAuthenticatedMFAClosure(private val verifyResponse: AtomicReference<MutableLiveData<VerifyMFAResponse>?>) : Callback<VerifyMFAAPIResponse>{
    override fun onFailure(call: Call<VerifyMFAAPIResponse>?, t: Throwable?) {
        val response = ErrorResponse.inflate("")
        verifyResponse.get()!!.value = VerifyMFAResponse(response.verifyMFAError())
    }

    override fun onResponse(call: Call<VerifyMFAAPIResponse>, response: Response<VerifyMFAAPIResponse>) {
        // Success depends on status 200 alone, and the body is never examined. Any other code has
        // its error body passed to ErrorResponse.inflate.
        if (response.code() == 200) {
            verifyResponse.get()!!.value = VerifyMFAResponse(null)
        } else {
            val errorResponse = ErrorResponse.inflate(response.errorBody()?.string())
            verifyResponse.get()!!.value = VerifyMFAResponse(errorResponse.verifyMFAError())
        }
    }
}
