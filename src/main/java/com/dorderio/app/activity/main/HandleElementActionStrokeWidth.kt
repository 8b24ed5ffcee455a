/*
 * Applies a stroke width from a slider. Every call sets each element's width and posts an update
 * event. The web view and layer previews change only when the gesture finishes or no tools
 * fragment is shown.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import webview.updateElement
import app.model.ElementActionItem

internal class HandleElementActionStrokeWidth(private val elements: List<EditorElement>, private val activity: DesignEditorActivity, private val item: ElementActionItem) : (Int, Boolean) -> Unit {
    override fun invoke(i: Int, finish: Boolean) {
        val newWidth = i

        for (element in elements) {
            element.strokeWidth = newWidth.toFloat()
            Event("cmdEditorElementUpdated", data = element, primaryResults = finish).post(0L)

        }

        if (finish || activity.toolsFragment == null) {
            for (element in elements) {
                activity.webView?.updateElement(element.id, "{'stroke': {'width': $newWidth } }")

                activity.reloadLayer(element.id)

                // On the last element, the item's element copies that width if it is a different
                // object.
                if (element == elements.last() && item.element != element)
                    item.element.strokeWidth = element.strokeWidth
            }
        }
    }
}
