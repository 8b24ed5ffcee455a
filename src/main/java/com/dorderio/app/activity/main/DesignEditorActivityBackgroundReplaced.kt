/*
 * Handles a list of replacement backgrounds by clearing needsReload and putting the first element
 * with a URL in the old background's place. It then rebuilds default actions and posts
 * cmdAddLayers; without such an element it only reselects the background in the web view.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import webview.call

class DesignEditorActivityBackgroundReplaced(
    private val activity: DesignEditorActivity,
    private val backgroundElement: EditorElement
) : (List<EditorElement>) -> Unit {

    override fun invoke(backgrounds: List<EditorElement>) {
        activity.needsReload = false

        // Nothing happens if the old background is no longer in elements, since indexOf then gives
        // -1.
        activity.elements.indexOf(backgroundElement).takeIf { it > -1 }?.let { indexOfBackground ->
            val newBackground = backgrounds.find { it.url != null }
            if (newBackground != null) {
                activity.elements[indexOfBackground] = newBackground

                // elements2 is matched by type, so only its first background entry changes.
                activity.elements2.indexOfFirst { it.type == ElementType.background }.takeIf { it > -1 }?.let { i ->
                    activity.elements2[i] = newBackground
                }

                activity.addAll(EditorActivity.getElementsDefault(3, activity, null, false))

                Event("cmdAddLayers", text = newBackground.id, payload = listOf(newBackground)).post(0L)
            } else {
                activity.toolsFragment?.let { fragment ->
                    activity.webView?.call("select", "background")
                    fragment.refresh()
                    Unit
                } ?: activity.webView?.call("select", "background")
            }
        }
    }
}
