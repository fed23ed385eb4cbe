/*
 * Declares Retrofit endpoints for fetching app content, pages, dynamic tags and presigned asset
 * URLs, and for updating tags. Every method returns an unexecuted Call of APIResponse.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApplicationService {
    /**
     * The leading slash makes each path resolve from the base URL's host root. Null query
     * arguments are left out of the URL.
     */
    @GET("/v2/user/app")
    fun getApplication(
        @Query("locale") locale: String? = null,
        @Query("version") version: String? = null
    ): Call<APIResponse>

    @GET("/v2/user/pages/{pageID}")
    fun getPage(
        @Path("pageID") pageID: String,
        @Query("locale") locale: String? = null
    ): Call<APIResponse>

    @GET("/v2/user/tags")
    fun getDynamicTags(
        @Query("locale") locale: String? = null
    ): Call<APIResponse>

    @GET("/v1/user/assets/{assetID}/url")
    fun getPresignedAsset(
        @Path("assetID") assetID: String
    ): Call<APIResponse>

    @PUT("/v2/user/tags")
    fun updateDynamicTags(
        @Body payload: DynamicTagsPayload
    ): Call<APIResponse>
}
