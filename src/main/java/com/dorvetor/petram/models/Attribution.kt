/*
 * Carries optional source identifiers, an event subtype and free-form metadata, and flattens
 * whatever is set into a string-keyed map.
 */
package com.dorvetor.petram.models

import java.io.Serializable

data class Attribution(val pageID: String? = null, val menuID: String? = null, val messageID: String? = null,
                       var subType: String? = null, var metadata: MutableMap<String, Any> = mutableMapOf()): Serializable {
    constructor(pageID: String? = null, menuID: String? = null, messageID: String? = null) :
            this(pageID, menuID, messageID, null, mutableMapOf())

    /**
     * Absent fields are left out rather than stored as null, so an empty Attribution builds an
     * empty map; metadata goes in as the same map object, not a copy.
     */
    fun build(): Map<String, Any> {
        val attribution = mutableMapOf<String, Any>()
        if (pageID != null) attribution["page_id"] = pageID
        if (menuID != null) attribution["menu_id"] = menuID
        if (messageID != null) attribution["message_id"] = messageID
        if (subType != null) attribution["event_subtype"] = subType as String
        if (metadata.isNotEmpty()) attribution["metadata"] = metadata

        return attribution
    }
}
