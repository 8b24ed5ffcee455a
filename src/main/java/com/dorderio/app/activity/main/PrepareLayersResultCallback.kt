/*
 * Result step for element layer preparation. It posts the layers to the UI thread with uiThread,
 * where PrepareLayersUiCallback hands them on.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.app.model.EditorElement
import org.jetbrains.anko.uiThread

internal class PrepareLayersResultCallback(
    private val asyncContext: AnkoAsyncContext<DesignEditorActivity>,
    private val callback: (List<EditorElement>) -> Unit
) : (List<EditorElement>) -> Unit {
    override fun invoke(it: List<EditorElement>) {
        asyncContext.uiThread(PrepareLayersUiCallback(it, callback))
    }
}
