/*
 * Failure fallback posted to the UI thread; completes the layer request with an empty mutable
 * list.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareLayersPageEmptyCallback(
    private val callback: (List<EditorElement>) -> Unit
) : (DesignEditorActivity) -> Unit {
    override fun invoke(ui: DesignEditorActivity) = callback(mutableListOf())
}
