package com.dorvetor.petram.activities

import com.google.gson.reflect.TypeToken

class MFAPasscodeActivityVerifyCodeInlinedFromJsonClosure : TypeToken<MFAPasscodeActivityOptions>() {}
