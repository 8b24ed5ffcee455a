package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/*
 * The layer tree of the editor's page: each group's details are asked from the web editor, then its
 * inner layers are listed after it, down to three levels. waiting[0] counts the groups still
 * asked; the callback gets the whole list when it reaches 0.
 */

/** Asks the editor for the details of group [element] of the open page. */
internal fun requestLayerDetails(
    asyncContext: AsyncContext<DesignEditorActivity>,
    logPrefix: String,
    element: EditorElement,
    restrictions: JSONObject?,
    layers: MutableList<EditorElement>,
    inSelection: Boolean,
    recursionLevel: Int,
    waiting: Array<Int?>,
    callback: (MutableList<EditorElement>) -> Unit
) {
    // The WebView has to be used on the UI thread.
    asyncContext.uiThread { activity ->
        val page = activity.project?.pages?.getOrNull(activity.currentPage - 1)
        val webView = activity.webView

        // Without a page or web view the group still counts as done, so the count can reach 0 and
        // the callback still runs.
        if (page == null || webView == null) {
            checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
            return@uiThread
        }

        // JSONObject.quote turns the id into a JavaScript string literal. A null result comes back
        // as the text "null".
        webView.evaluateJavascript("AppBridge.design.call('get', ${JSONObject.quote(element.id)})") { json ->
            if (json.isNullOrEmpty() || json == "null")
                PrepareLayersErrorHandler(element.id, activity.projectId ?: "", page.designId, waiting, logPrefix, recursionLevel, layers, inSelection, callback)(
                    IllegalStateException("No details for ${element.id}")
                )
            else
                LayerJsonHandler(asyncContext, logPrefix, element.id, restrictions, page, element, layers, inSelection, recursionLevel, waiting, callback)(json)
        }
    }
}

/** Lists the inner layers of [prepared] after it, or counts it done when it has none. */
internal fun prepareInnerLayers(
    recursionLevel: Int,
    prepared: EditorElement,
    logPrefix: String,
    id: String,
    layers: MutableList<EditorElement>,
    callback: (MutableList<EditorElement>) -> Unit,
    asyncContext: AsyncContext<DesignEditorActivity>,
    restrictions: JSONObject?,
    inSelection: Boolean,
    waiting: Array<Int?>
) {
    val inner = prepared.subElements

    // Groups at level 3 or deeper are not expanded and simply count as done.
    if (inner.isNullOrEmpty() || recursionLevel >= 3) {
        Logger2.log("$logPrefix prepareLayers layer $id has no inner layers")
        checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    } else
        DesignEditorActivity.prepareLayers(
            asyncContext, inner, inSelection, restrictions, prepared, recursionLevel + 1,
            InnerLayersCallback(prepared, waiting, layers, logPrefix, recursionLevel, inSelection, callback)
        )
}

/** Puts [innerLayers] right after [layer], as its children. */
internal fun addInnerLayers(waiting: Array<Int?>, layers: MutableList<EditorElement>, logPrefix: String, layer: EditorElement, innerLayers: List<EditorElement>) {
    // Locks on the same array as checkForCompletion, since several editor replies add to the
    // shared list.
    synchronized(waiting) {
        val index = layers.indexOf(layer)
        // Layers already listed are skipped, so each layer appears once.
        val added = innerLayers.filter { it !in layers }.onEach { it.parentId = layer.id }

        // When the group itself is not in the list, its inner layers go at the end.
        if (index >= 0)
            layers.addAll(index + 1, added)
        else
            layers.addAll(added)

        Logger2.log("$logPrefix prepareLayers layer ${layer.id} got ${added.size} inner layers")
    }
}

/** One group is done; the last one hands the list to [callback]. */
internal fun checkForCompletion(
    waiting: Array<Int?>,
    logPrefix: String,
    recursionLevel: Int,
    layers: MutableList<EditorElement>,
    inSelection: Boolean,
    callback: (MutableList<EditorElement>) -> Unit
) {
    // A null count counts as 1. For example, with waiting[0] = 2 the first call leaves 1 and the
    // second leaves 0 and hands on the list.
    val left = synchronized(waiting) {
        ((waiting[0] ?: 1) - 1).also { waiting[0] = it }
    }

    if (left <= 0) {
        Logger2.log("$logPrefix prepareLayers level $recursionLevel done with ${layers.size} layers${if (inSelection) " in selection" else ""}")
        callback(layers)
    }
}
