/*
 * Pairs a nullable Token with a nullable Error as a login result.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Token

class LoginResponse constructor(val token: Token?, val error: Error?)
