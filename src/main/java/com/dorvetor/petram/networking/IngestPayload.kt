/*
 * Request body that carries a list of AnalyticEvent records to ingest.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.AnalyticEvent

class IngestPayload constructor(val analyticEvents: List<AnalyticEvent>)
