/*
 * Maps a shape category JSON object to its label: the string resource named shapes_ followed by
 * the key if it exists, else the object's "name", else null.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.optStringOrDefault
import kotlin.jvm.internal.Lambda
import org.json.JSONObject
import app.util.getResourceId
import resources.getString

import app.util.ThemeUtils.getString
internal object DesignEditorActivityShapeCategoryLabel : Lambda<String?>(1), (JSONObject) -> String? {
    /**
     * A resource id of 0 counts as not found, so a key with no matching resource falls back to
     * "name".
     */
    override fun invoke(joCategory: JSONObject): String? {
        // A missing or null key skips the resource lookup and goes straight to the "name"
        // fallback.
        val key = optStringOrDefault("key", null, joCategory)
        // Prefer the localized shape category name, fall back to the name sent by the editor
        return key?.let { getResourceId("shapes_$it", "string") }?.takeIf { it != 0 }?.let { getString(it) }
            ?: optStringOrDefault("name", null, joCategory)
    }
}
