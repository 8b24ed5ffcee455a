/*
 * Builds an EditorElement from each JSON object; the context passed is always null.
 */
package com.dorderio.app.model

import android.content.Context
import org.json.JSONObject

internal class StickerElementsGet: (JSONObject) -> EditorElement {
    private val _context: Context? = null

    override fun invoke(it: JSONObject) = EditorElement(it, null, null, _context)
}
