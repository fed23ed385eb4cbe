/*
 * Holds the nullable Error from the password-forgot endpoint's reply body.
 */
package com.dorvetor.petram.networking

class ForgotAPIResponse constructor(val error: Error?)
