package com.dorvetor.petram.networking

internal class MFAPayload constructor(val mfa: OTPPayload?)
