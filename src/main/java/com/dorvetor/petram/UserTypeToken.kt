/*
 * Gives Gson the User type through a TypeToken subclass.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.User

class UserTypeToken : TypeToken<User>()
