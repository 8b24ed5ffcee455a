/*
 * Turns slider progress into an opacity fraction, stores it on each selected element and posts an
 * opacity event at each step. The web view is updated only when the drag finishes or no tools
 * fragment exists. Background elements target the fixed background id with image_opacity.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import webview.updateElement

internal class OpacityChangeHandler(
    val activity: DesignEditorActivity,
    val item: ElementActionItem,
    val elements: List<EditorElement>,
    val reloadCell: () -> Unit
) : ((Int, Boolean) -> Unit) {
    override fun invoke(progress: Int, finished: Boolean) {
        // Progress is read as a percentage, so 40 gives 0.4.
        val opacity = progress / 100f
        elements.forEach { element ->
            element.opacity = opacity
            Event("cmdOpacityChanged", element = element, enabled = finished).post(0L)
        }

        if (finished || activity.toolsFragment == null)
            elements.forEach { element ->
                when (element.type) {
                    ElementType.background -> activity.webView?.updateElement("background", "{'image_opacity': $opacity}")
                    else -> activity.webView?.updateElement(element.id, "{'opacity': $opacity}")
                }

                if (element == elements.last()) {
                    if (item.element != element)
                        // The highest opacity in the selection is used; the list is non-empty
                        // whenever this line runs.
                        item.element.opacity = elements.map { it.opacity }.maxOrNull()!!
                    reloadCell()
                }
            }
    }
}
