/*
 * Turns the result of a presigned-asset request into a PresignedAssetResponse on the given
 * LiveData. It carries the first asset on success and an error otherwise; a server error body goes
 * through the same pageError conversion that the page callback uses.
 */
package com.dorvetor.petram.networking

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorvetor.petram.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientGetPresignedAssetClosure(private val assetResponse: MutableLiveData<PresignedAssetResponse>, private val context: Context) :
    Callback<APIResponse> {
    override fun onFailure(call: Call<APIResponse>, t: Throwable) {
        assetResponse.value = PresignedAssetResponse(asset = null, error = Error.unknown(context.resources.getString(R.string.error_failedLoadAsset)))
    }

    override fun onResponse(call: Call<APIResponse>, response: Response<APIResponse>) {
        // A body with a null or empty presignedAssets list counts as a failure to locate the
        // asset, not as a failure to load it.
        response.body()?.let {
            it.presignedAssets?.firstOrNull()?.let { presignedAsset ->
                assetResponse.value = PresignedAssetResponse(asset = presignedAsset, error = null)
            } ?: run {
                assetResponse.value = PresignedAssetResponse(asset = null,  error = Error.unknown(context.resources.getString(R.string.error_failedLocateAsset)))
            }
        } ?: run {
            // Inflate error and return
            val error = ErrorResponse.inflate(response.errorBody()?.string())
            assetResponse.value = PresignedAssetResponse(asset = null, error = error.pageError())
        }
    }
}
