/*
 * A suspend callback that publishes a parsed RSS channel as a successful RSSResponse and ignores
 * its scope argument.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import com.prof.rssparser.Channel
import kotlinx.coroutines.CoroutineScope

internal class APIClientRssFeedParsedClosure(private val rssResponse: MutableLiveData<RSSResponse>, private val channel: Channel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Assigning value requires the main thread, so the caller must run this on the main
        // dispatcher.
        rssResponse.value = RSSResponse(channel = channel, error = null)
    }
}
