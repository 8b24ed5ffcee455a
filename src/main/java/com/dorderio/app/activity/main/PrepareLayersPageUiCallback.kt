/*
 * UI-thread step that ignores the activity argument and passes the stored layers to the callback.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class PrepareLayersPageUiCallback(
    private val layers: List<EditorElement>,
    private val callback: (List<EditorElement>) -> Unit
) : (DesignEditorActivity) -> Unit {
    override fun invoke(ui: DesignEditorActivity) = callback(layers)
}
