/*
 * Applies a picked stroke color to each element. Shapes get a single stroke command, while other
 * elements have each vector stroke recolored and sent to the web view keyed by stroke id. Each
 * element then stores the hex and reloads its layer, and the cell is redrawn at the end.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toHexColor
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import webview.updateElement
import extensions.sendJson
import app.model.ElementActionItem
import org.json.JSONObject

internal class HandleElementActionStrokeColor(private val activity: DesignEditorActivity, private val item: ElementActionItem, private val elements: List<EditorElement>, private val reloadCell: () -> Unit) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val hex = i.toHexColor()
        // A zero color removes the stroke
        val value = if (i == 0) "none" else hex

        for (element in elements) {
            if (element.type == ElementType.shape) {
                activity.webView?.sendJson("{'stroke': {'color': '$value'}}")
            } else {

                val ids = JSONObject()
                element.vectorStrokes?.forEach {
                    it.strokeColor = value
                    ids.put(it.id, JSONObject().put("stroke", JSONObject().put("color", value)))
                }

                activity.webView?.updateElement(element.id, JSONObject().put("shapes", ids).toString())
            }

            // The model keeps the hex value even when "none" was sent to the web view.
            element.strokeColor = hex
            activity.reloadLayer(element.id)
        }

        // If the item's element is not the last element edited, its vector strokes also take the
        // hex, but its own strokeColor is left unchanged.
        if (item.element != elements.last()) {
            val ids = item.element.vectorStrokes
            ids?.forEach { it.strokeColor = hex }
        }
        reloadCell()
    }
}
