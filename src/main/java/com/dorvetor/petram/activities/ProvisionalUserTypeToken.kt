/*
 * Gson type token that carries the ProvisionalUser generic type for deserialization.
 */
package com.dorvetor.petram.activities

import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.ProvisionalUser

class ProvisionalUserTypeToken : TypeToken<ProvisionalUser>() {
}
