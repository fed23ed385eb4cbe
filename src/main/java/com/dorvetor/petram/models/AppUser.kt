/*
 * Holds a user's login, email and name fields plus an optional provisional record, all read-only
 * and Java-serializable.
 */
package com.dorvetor.petram.models

import java.io.Serializable

class AppUser(
        val username: String,
        val password: String,
        val preferredEmailAddress: String,
        val firstName: String,
        val lastName: String,
        val provisional: ProvisionalUser?
) : Serializable
