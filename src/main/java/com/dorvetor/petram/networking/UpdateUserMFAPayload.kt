/*
 * Request body for updateMFAPreference, wrapping the preference in a property named user.
 */
package com.dorvetor.petram.networking

class UpdateUserMFAPayload(val user: MFAPreferencePayload)
