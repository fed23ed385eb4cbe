/*
 * Holds the nullable APIError parsed from an ingest reply body.
 */
package com.dorvetor.petram.networking

class IngestAPIResponse constructor(
    val error: APIError?
)
