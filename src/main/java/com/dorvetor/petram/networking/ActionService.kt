/*
 * Retrofit endpoints for performing an action and for fetching its tags, each keyed by the action
 * id in the path.
 */
package com.dorvetor.petram.networking

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ActionService {
    @POST("/v2/user/actions/{actionId}/perform")
    fun perform(@Path("actionId") actionId: String,
                @Body payload: PerformActionPayload
    ): Call<ActionAPIResponse>

    /**
     * A null locale leaves the query parameter out of the URL.
     */
    @GET("/v2/user/actions/{actionId}/tags")
    fun getActionTags(
        @Path("actionId") actionId: String,
        @Query("locale") locale: String? = null
    ): Call<ActionTagsAPIResponse>

}
