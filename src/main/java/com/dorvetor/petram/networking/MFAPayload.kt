/*
 * Request body wrapping an optional OTPPayload under the mfa field.
 */
package com.dorvetor.petram.networking

class MFAPayload constructor(val mfa: OTPPayload?)
