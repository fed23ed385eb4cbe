/*
 * Carries a nullable Error, where IngestAPIResponse carries an APIError.
 */
package com.dorvetor.petram.networking

class IngestResponse constructor(val error: Error?)
