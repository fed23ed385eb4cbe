/*
 * Pairs an optional parsed RSS Channel with an optional Error.
 */
package com.dorvetor.petram.networking

import com.prof.rssparser.Channel

class RSSResponse(
    val channel: Channel?,
    val error: Error?
)
