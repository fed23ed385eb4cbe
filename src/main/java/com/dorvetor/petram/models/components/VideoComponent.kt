/*
 * Holds a video link and turns it into an embeddable URL. embedURL tries the YouTube form first,
 * then Vimeo, then the plain parsed URL. Each helper reparses video through videoURL, so a link
 * that cannot be parsed yields null throughout.
 */
package com.dorvetor.petram.models.components

import android.net.Uri
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import java.net.URI
import java.net.URL

class VideoComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val video: String
) : Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.Video
    }

    /**
     * Any exception during parsing, such as a malformed string, becomes null.
     */
    private fun videoURL(): URL? {
        return try {
            URL(this.video)
        } catch (e: Exception) {
            null
        }
    }

    fun embedURL(): URL? {
        return youtubeURL() ?: (vimeoURL() ?: videoURL())
    }

    private fun youtubeURL(): URL? {
        return videoURL()?.let {
            when {
                (it.host == "youtu.be") -> URL("https://www.youtube.com/embed/${it.path.removePrefix("/")}")
                (it.toString().startsWith("https://www.youtube.com/embed")) -> it
                (it.toString().startsWith("http://www.youtube.com/embed")) -> it
                Uri.parse(it.toString()).getQueryParameter("v") != null -> URL("https://www.youtube.com/embed/${Uri.parse(
                    it.toString()).getQueryParameter("v")}")
                else -> null
            }
        }

    }

    private fun vimeoURL(): URL? {
        return videoURL()?.let {
            if (it.host.contains("vimeo", ignoreCase = true)) {
                val path = URI(it.toString()).path
                val id = path.substring(path.lastIndexOf('/') + 1)
                URL("https://player.vimeo.com/video/${id}")
            } else {
                null
            }
        }
    }
}
