/*
 * Receives one layer's JSON string and passes it, together with all the shared preparation state,
 * to a LayerDetailsTask that runs in the background through doAsyncDefault.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.doAsyncDefault
import app.model.DesignPage
import org.json.JSONObject

internal class LayerJsonHandler(
    private val asyncContext: AsyncContext<DesignEditorActivity>,
    private val logPrefix: String,
    private val id: String,
    private val restrictions: JSONObject?,
    private val page: DesignPage,
    private val element: EditorElement,
    private val layers: MutableList<EditorElement>,
    private val inSelection: Boolean,
    private val recursionLevel: Int,
    private val waiting: Array<Int?>,
    private val callback: (MutableList<EditorElement>) -> Unit,
) : (String) -> Unit {
    override fun invoke(json: String) {
        // If the activity has already been collected, the weak reference gives null and no task is
        // started for this layer.
        asyncContext.weakRef.get()?.doAsyncDefault(
            LayerDetailsTask(
                logPrefix, id, json, restrictions, page, element, layers, inSelection,
                recursionLevel, waiting, callback
            )
        )
    }
}
