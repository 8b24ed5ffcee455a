/*
 * Sets paragraph spacing on the selected elements as a slider moves, posting an update event at
 * each step. The web view is updated only once the drag finishes or no tools fragment exists. Then
 * the action item's element copies the last element's value.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import webview.updateElement

internal class ParagraphSpacingHandler(
    val elements: List<EditorElement>,
    val activity: DesignEditorActivity,
    val item: ElementActionItem
): ((Float, Boolean) -> Unit) {
    override fun invoke(dimension: Float, finished: Boolean) {
        elements.forEach { element ->
            element.textSettings?.run { paragraphSpacing = dimension }
            Event("cmdEditorElementUpdated", element = element, enabled = finished).post(0L)
        }

        if (finished || activity.toolsFragment == null)
            elements.forEach { element ->
                activity.webView?.updateElement(element.id, "{'spacing': {'paragraph': $dimension } }")

                // Runs only for the last element, and only when the item's element is a separate
                // object. A null textSettings falls back to 0f.
                if (element == elements.last() && item.element != element)
                    item.element.textSettings?.apply { paragraphSpacing = element.textSettings?.paragraphSpacing ?: 0f }
            }
    }
}
