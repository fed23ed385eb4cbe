/*
 * Turns the result of a page request into a PageResponse on the given LiveData: the first user
 * page on success, otherwise an error built from a string resource. On success the page is also
 * passed to the application through Petram.application before observers see it.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientGetPageClosure(private val pageResponse: MutableLiveData<PageResponse>, private val context: Context) :
    Callback<APIResponse> {
    override fun onFailure(call: Call<APIResponse>, t: Throwable) {
        pageResponse.value = PageResponse(page = null, error = Error.unknown(context.resources.getString(
            R.string.error_failedLoadPage)))
    }

    override fun onResponse(call: Call<APIResponse>, response: Response<APIResponse>) {
        response.body()?.let {
            it.userPages?.firstOrNull()?.let { page ->
                Petram.application?.updatePage(page)
                pageResponse.value = PageResponse(page = page, error = null)
            } ?: run {
                pageResponse.value = PageResponse(page = null,  error = Error.unknown(context.resources.getString(R.string.error_failedLocatePage)))
            }
        } ?: run {
            // Retrofit leaves body null for non-2xx codes, so the error body is parsed instead.
            // Any exception while reading or parsing it falls back to the same locate-page error
            // used for an empty page list.
            try {
                // Inflate error and return
                val error = ErrorResponse.inflate(response.errorBody()?.string())
                pageResponse.value = PageResponse(page = null, error = error.pageError())
            } catch (e: Exception) {
                pageResponse.value = PageResponse(page = null, error = Error.unknown(context.resources.getString(R.string.error_failedLocatePage)))
            }
        }
    }
}
