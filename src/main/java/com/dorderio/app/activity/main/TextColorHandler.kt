/*
 * Applies a picked color to each selected element. Depending on type, it sets text color, shape
 * fill, a sticker's inner text through its parent, or the background. Every element then stores
 * the hex as fillColor and either has its layer reloaded or an update event posted. Finally the
 * item's element gets the color and the cell is reloaded.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem
import com.dorderio.core.util.toHexColor
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import webview.updateElement

internal class TextColorHandler(
    val activity: DesignEditorActivity,
    val item: ElementActionItem,
    val elements: List<EditorElement>,
    val reloadCell: () -> Unit
) : ((Int) -> Unit) {
    override fun invoke(color: Int) {
        val hexColor = color.toHexColor()
        // Color 0 becomes none for the web view only; fillColor still stores the hex of 0.
        val webViewGColor = if (color == 0) "none" else hexColor

        elements.forEach { element ->
            when (element.type) {
                ElementType.text -> activity.webView?.updateElement(element.id, "{'color': '$webViewGColor'}")
                ElementType.shape -> activity.webView?.updateElement(element.id, "{'fill': {'color': '$webViewGColor'}}")
                ElementType.textInsideSticker -> {
                    // Sticker text is addressed by innerElementKey inside the parent; with no
                    // parentId nothing is sent.
                    element.parentId?.let { parentId ->
                        activity.webView?.updateElement(parentId, "{'texts' : {${element.innerElementKey} : {'color': '$webViewGColor'}}}")
                    }
                }
                ElementType.background -> activity.webView?.updateElement("background", "{'color': '$webViewGColor'}")
                else -> {}
            }

            element.fillColor = hexColor

            // Background elements, and any element under the TextColor action, get only an event
            // instead of a layer reload.
            if (item.action != ElementActionType.TextColor && element.type != ElementType.background) {
                DesignEditorActivity.reloadLayer(element.id)
            } else
                Event("cmdEditorElementUpdated", element).post(0L)
        }

        // When the item's element is the last one, the loop already set its fillColor.
        if (item.element != elements.last())
            item.element.apply { fillColor = hexColor }

        reloadCell()
    }
}
