/*
 * Sets line height on the selected elements as a slider moves, posting an update event at each
 * step. The web view gets the value only once the drag finishes or no tools fragment exists. After
 * that, the action item's element copies the last element's value.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import webview.updateElement

internal class LineSpacingHandler(
    val elements: List<EditorElement>,
    val activity: DesignEditorActivity,
    val item: ElementActionItem
): ((Float, Boolean) -> Unit) {
    override fun invoke(dimension: Float, finished: Boolean) {
        elements.forEach { element ->
            element.textSettings?.run { lineHeight = dimension }
            Event("cmdEditorElementUpdated", element = element, enabled = finished).post(0L)
        }

        if (finished || activity.toolsFragment == null)
            elements.forEach { element ->
                activity.webView?.updateElement(element.id, "{'spacing': {'line': $dimension } }")

                // Runs once, on the last element, and only when the item's element is a different
                // object. A null textSettings there falls back to 0f.
                if (element == elements.last() && item.element != element)
                    item.element.textSettings?.apply { lineHeight = element.textSettings?.lineHeight ?: 0f }
            }
    }
}
