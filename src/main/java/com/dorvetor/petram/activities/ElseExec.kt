package com.dorvetor.petram.activities

// Runs the block when the receiver is null: `value?.let { … }.elseExec { … }`
inline fun <T> T?.elseExec(block: () -> Unit) {
    if (this == null) {
        block()
    }
}
