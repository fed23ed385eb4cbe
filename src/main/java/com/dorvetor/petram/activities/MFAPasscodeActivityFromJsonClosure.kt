package com.dorvetor.petram.activities

import com.google.gson.reflect.TypeToken

class MFAPasscodeActivityFromJsonClosure : TypeToken<Any>() {}
