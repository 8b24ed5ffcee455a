/*
 * Colors one sub-shape, chosen by the action item's index, in each selected vector element.
 * Elements with no shape at that index are skipped. Each match updates the web view fill, stores
 * the hex on the sub-shape and reloads the layer. The cell is reloaded at the end.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.core.util.toHexColor
import com.dorderio.app.model.EditorElement
import webview.updateElement

internal class VectorShapeColorHandler(
    val activity: DesignEditorActivity,
    val item: ElementActionItem,
    val elements: List<EditorElement>,
    val reloadCell: () -> Unit
) : ((Int) -> Unit) {
    override fun invoke(color: Int) {
        val hexColor = color.toHexColor()
        // Color 0 is sent to the web view as none, while fillColor keeps the hex.
        val webViewGColor = if (color == 0) "none" else hexColor

        elements.forEach { element ->
            // Change the actual shape in the WebView
            val vectorShape = element.vectorShapes?.getOrNull(item.index)
            if (vectorShape != null) {
                activity.webView?.updateElement(element.id, "{'shapes': {'${vectorShape.id}': {'fill' : {'color': '$webViewGColor'}}}}")

                // Update the child shape
                vectorShape.fillColor = hexColor
                DesignEditorActivity.reloadLayer(element.id)
            }
        }

        // Update the parent shape
        if (item.element != elements.last())
            // Skipped when the item's element is the last selected one, since the loop already
            // colored that sub-shape.
            item.element.vectorShapes?.getOrNull(item.index)?.fillColor = hexColor

        reloadCell()
    }
}
