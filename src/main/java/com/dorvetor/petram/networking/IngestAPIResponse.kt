package com.dorvetor.petram.networking

internal class IngestAPIResponse constructor(
    val error: APIError?
)
