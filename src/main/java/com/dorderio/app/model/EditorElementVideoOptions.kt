/*
 * Builds a video Source from the JSON "source" and "thumb_src" strings.
 */
package com.dorderio.app.model

import com.dorderio.core.util.optStringOrDefault
import org.json.JSONObject

object EditorElementVideoOptions : (JSONObject) -> EditorElement.Source? {
    override fun invoke(json: JSONObject): EditorElement.Source? {
        val src = optStringOrDefault("source", null, json)
        val thumbSrc = optStringOrDefault("thumb_src", null, json)

        // Returns null unless both strings are present, so a missing thumbnail alone drops the
        // source.
        return if (src != null && thumbSrc != null)
            EditorElement.Source(
                key = src,
                thumbUrl = thumbSrc
            )
        else null
    }
}
