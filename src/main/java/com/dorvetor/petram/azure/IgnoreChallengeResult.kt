/*
 * A no-op Boolean callback that discards its argument.
 */
package com.dorvetor.petram.azure

internal object IgnoreChallengeResult : (Boolean) -> Unit {
    override fun invoke(present: Boolean) {}
}
