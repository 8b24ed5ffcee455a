/*
 * Receives prepared page layers and, through uiThread on the stored async context, delivers them
 * to the callback via PrepareLayersPageUiCallback.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.app.model.EditorElement
import org.jetbrains.anko.uiThread

internal class PrepareLayersPageResultCallback(
    private val asyncContext: AnkoAsyncContext<DesignEditorActivity>,
    private val callback: (List<EditorElement>) -> Unit
) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        asyncContext.uiThread(PrepareLayersPageUiCallback(layers, callback))
    }
}
