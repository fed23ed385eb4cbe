package com.dorvetor.petram

import com.google.gson.reflect.TypeToken

class PersistenceCompletedActionsInlinedFromJsonClosure : TypeToken<List<String>>()
