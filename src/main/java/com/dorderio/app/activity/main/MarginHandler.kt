/*
 * Stores the slider dimension as outlineWidth on each selected element's text settings and posts
 * an update event at each step. Once the drag finishes or no tools fragment exists, the web view
 * receives it under spacing.margin.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import webview.updateElement

internal class MarginHandler(
    val elements: List<EditorElement>,
    val activity: DesignEditorActivity,
    val item: ElementActionItem
) : ((Float, Boolean) -> Unit) {
    override fun invoke(dimension: Float, finished: Boolean) {
        elements.forEach { element ->
            element.textSettings?.run { outlineWidth = dimension }
            Event("cmdEditorElementUpdated", element = element, enabled = finished).post(0L)
        }

        if (finished || activity.toolsFragment == null)
            elements.forEach { element ->
                activity.webView?.updateElement(element.id, "{'spacing': {'margin': $dimension } }")

                // The item's element copies the last element's outlineWidth unless it is that
                // element. A null textSettings falls back to 0f.
                if (element == elements.last() && item.element != element)
                    item.element.textSettings?.apply { outlineWidth = element.textSettings?.outlineWidth ?: 0f }
            }
    }
}
