/*
 * Body of the GET user call: a list of users, not one, plus optional APIError.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.User

class UserAPIResponse(
        val clientUsers: MutableList<User>,
        val error: APIError?
)
