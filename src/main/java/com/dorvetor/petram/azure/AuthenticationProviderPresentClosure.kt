package com.dorvetor.petram.azure

internal object AuthenticationProviderPresentClosure : (Boolean) -> Unit {
    override fun invoke(present: Boolean) {}
}
