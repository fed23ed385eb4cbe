package com.dorvetor.petram.networking

internal class IngestResponse constructor(val error: Error?)
