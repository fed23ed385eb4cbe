/*
 * Describes a page as an id, a title, an array of components and a menu affinity id.
 */
package com.dorvetor.petram.models

class Page(
    val id: String,
    val title: String,
    val components: Array<Component>,
    val menuAffinityId: String,
)
