/*
 * Captures List<String> as a full generic type for Gson, which a plain class literal would erase.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken

class CompletedActionsTypeToken : TypeToken<List<String>>()
