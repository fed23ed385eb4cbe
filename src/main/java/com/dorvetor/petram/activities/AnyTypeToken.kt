/*
 * Subclasses Gson's TypeToken to capture Any as a reusable runtime type.
 */
package com.dorvetor.petram.activities

import com.google.gson.reflect.TypeToken

class AnyTypeToken : TypeToken<Any>() {}
