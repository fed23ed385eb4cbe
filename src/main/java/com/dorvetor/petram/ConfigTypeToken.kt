/*
 * Gives Gson the Config type through a TypeToken subclass.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.Config

class ConfigTypeToken : TypeToken<Config>()
