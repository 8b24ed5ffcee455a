/*
 * Runs after the web view inserts a text element. It applies the spacing and color, selects the
 * new object and adds it as layers.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject
import webview.call
import webview.setTextSpacing

internal class TextCanvasInsertCallback(
    private val activity: DesignEditorActivity,
    private val color: String?,
    private val joSpacing: JSONObject
) : (String) -> Unit {
    override fun invoke(objectId: String) {
        val spacing = JSONObject()
            .put("spacing", joSpacing)
            .put("color", color)
        // The returned id may come wrapped in double quotes, as a JSON string value would, and the
        // bare id is used for all three calls below.
        val id = objectId.trim('"')

        activity.webView?.setTextSpacing(id, spacing.toString())
        activity.webView?.call("select", id)
        activity.addLayers(id)
    }
}
