/*
 * Holds one compile-time Int constant, CALL_PHONE, for shared use.
 */
package com.dorvetor.petram.ui.misc

object Permissions {
	const val CALL_PHONE: Int = 42
}
