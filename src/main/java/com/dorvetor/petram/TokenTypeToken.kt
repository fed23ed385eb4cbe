/*
 * Gives Gson the Token type through a TypeToken subclass.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.Token

class TokenTypeToken : TypeToken<Token>()
