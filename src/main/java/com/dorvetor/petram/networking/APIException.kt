/*
 * Plain Exception subclass that carries a message and nothing else.
 */
package com.dorvetor.petram.networking

class APIException(message: String) : Exception(message)
