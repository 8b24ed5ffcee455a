/*
 * Applies a highlight color to the selected text elements in the web view and announces each
 * element as updated. Color 0 is sent as the string none instead of a hex value.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toHexColor
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import webview.updateElement

internal class HighlightColorHandler(
    val activity: DesignEditorActivity,
    val elements: List<EditorElement>
) : ((Int) -> Unit) {
    override fun invoke(color: Int) {
        var hexColor = color.toHexColor()
        if (color == 0) hexColor = "none"

        elements.forEach { element ->
            when (element.type) {
                ElementType.text -> activity.webView?.updateElement(element.id, "{'highlight': {'color': '$hexColor'} }")
                else -> {}
            }

            // Posted for every element, including non-text ones that the web view update skipped.
            Event("cmdEditorElementUpdated", element).post(0L)
        }
    }
}
