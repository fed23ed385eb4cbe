/*
 * A suspend callback that publishes a failed RSS parse as an RSSResponse with no channel and a
 * fixed unknown error.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope

internal class APIClientRssFeedParseFailedClosure(private val rssResponse: MutableLiveData<RSSResponse>) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        rssResponse.value = RSSResponse(channel = null, error = Error.unknown("Failed to parse RSS feed"))
    }
}
