/*
 * Builds a FormatOption from one format JSON object. The format, width, height and unit fields are
 * required and throw when missing.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Size
import com.dorderio.core.util.normalized
import com.dorderio.core.util.optStringOrNull
import app.util.getResourceId
import app.model.FormatOption
import org.json.JSONObject

private val standardFormatParser = { f: JSONObject ->
    with(f) {
        val id = getString("format")
        // A missing name falls back to the normalized format id.
        val name = optString("name", id.normalized)
        // Looks up the string resource named formatstandardtype followed by the id.
        val stringId = getResourceId("formatstandardtype$id", "string")
        val size = Size(
            getDouble("width"),
            getDouble("height")
        )
        val unit = getString("unit")
        val c = optBoolean("in_custom")
        val nameId = optStringOrNull("string_id", null, this)
        FormatOption(id, name, stringId, size, unit, c, nameId)
    }
}
