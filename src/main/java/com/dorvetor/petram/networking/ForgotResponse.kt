/*
 * Carries a nullable Error, the same shape as ForgotAPIResponse.
 */
package com.dorvetor.petram.networking

class ForgotResponse constructor(val error: Error?)
