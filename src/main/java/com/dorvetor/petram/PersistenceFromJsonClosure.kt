package com.dorvetor.petram

import com.google.gson.reflect.TypeToken

class PersistenceFromJsonClosure : TypeToken<Any>()
