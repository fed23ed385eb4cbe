/*
 * Delivers the outcome of an RSS feed request as an RSSResponse on the given LiveData. Transport
 * failures and missing bodies are reported at once. Otherwise the XML is parsed in a GlobalScope
 * coroutine, and the parsed channel, or any Exception, is handed to a block that runs on
 * Dispatchers.Main.
 */
package com.dorvetor.petram.networking

import androidx.lifecycle.MutableLiveData
import com.prof.rssparser.Parser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIClientRssFeedClosure(private val rssResponse: MutableLiveData<RSSResponse>): Callback<String> {
    override fun onFailure(call: Call<String>?, t: Throwable?) {
        rssResponse.value = RSSResponse(null, Error.unknown("Failed to load RSS feed"))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val xml = response.body()
        // Retrofit gives a null body for non-2xx replies, so those replies never reach the parser.
        if (xml == null) {
            rssResponse.value = RSSResponse(null, Error.unknown("Failed to fetch RSS feed"))
            return
        }
        val parser = Parser.Builder().build()
        GlobalScope.launch { // launch a new coroutine in background and continue
            try {
                val channel = parser.parse(xml)
                // Parsing runs off the main thread, but LiveData.value may only be set on the main
                // thread, so the result is posted back to Dispatchers.Main.
                GlobalScope.launch(Dispatchers.Main, block = APIClientRssFeedParsedClosure(rssResponse, channel))
            } catch (error: java.lang.Exception) {
                GlobalScope.launch(Dispatchers.Main, block = APIClientRssFeedParseFailedClosure(rssResponse))
            }
        }
    }
}
