/*
 * Sets word spacing on the selected elements and posts an update event for each. Unlike the other
 * spacing handlers, it always pushes the value to the web view, whether or not the drag finished.
 * Then the action item's element copies the last element's value, and the layers close while the
 * tools stay open.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import webview.updateElement

internal class WordSpacingHandler(
    val elements: List<EditorElement>,
    val activity: DesignEditorActivity,
    val item: ElementActionItem
) : ((Float, Boolean) -> Unit) {
    override fun invoke(dimension: Float, finished: Boolean) {
        elements.forEach { element ->
            element.textSettings?.run { wordSpacing = dimension }
            Event("cmdEditorElementUpdated", element = element, enabled = finished).post(0L)
        }

        elements.forEach { element ->
            activity.webView?.updateElement(element.id, "{'spacing': {'word': $dimension } }")

            // A null textSettings on the last element makes the item's spacing 0f.
            if (element == elements.last() && item.element != element)
                item.element.textSettings?.apply { wordSpacing = element.textSettings?.wordSpacing ?: 0f }
        }

        // Runs on every call, including intermediate slider steps.
        activity.closeLayers(exceptTools = true)
    }
}
