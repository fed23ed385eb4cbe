/*
 * Holds a tag's id and title; only subscribed can change.
 */
package com.dorvetor.petram.models

class UserTag(
    val id: String,
    val title: String,
    var subscribed: Boolean
)
