/*
 * Gives Gson the Any type through a TypeToken subclass.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken

class AnyTypeToken : TypeToken<Any>()
