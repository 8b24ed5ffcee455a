/*
 * Background-thread step that applies a new image source to the element with the given id. It then
 * recomputes the default actions and posts them to the UI only when RemoveBackground availability
 * changed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.utilities.toThumbUrl
import com.dorderio.core.util.optStringOrDefault
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import app.search.isHttpUrl

class DesignEditorActivityImageUpdate(
    private val id: String?,
    private val joParams: JSONObject?
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<DesignEditorActivity>) {
        context.weakRef.get()?.elements?.let { elements ->
            val url = joParams?.optJSONObject("source")?.optStringOrDefault("url", null)

            if (url != null) {
                elements.find { it.id == id }?.let { element ->
                    element.url = url

                    // Only HTTP URLs get a derived thumbnail; other URLs keep the element's
                    // previous thumbUrl.
                    if (isHttpUrl(url))
                        element.thumbUrl = url.toThumbUrl("/thumb/")

                    element.updateApplicableActions(context.weakRef.get() ?: return)
                }
            }

            EditorActivity.getElementsDefault(1, context.weakRef.get() ?: return, elements, false)?.let { elementActions ->
                // Only refresh the actions when the availability of background removal changed
                if (context.weakRef.get()?.items?.any { it.action == ElementActionType.RemoveBackground } ==
                    elementActions.any { it.action == ElementActionType.RemoveBackground }
                ) return@let

                context.uiThread(DesignEditorActivityImageUpdateUi(elementActions))
            }
        }
    }
}
