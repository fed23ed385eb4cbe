/*
 * Request body for the PUT tags endpoint, mapping string keys to boolean values.
 */
package com.dorvetor.petram.networking

class DynamicTagsPayload(
    val dynamicTag: HashMap<String, Boolean>,
)
