/*
 * Invoking it asks DesignEditorActivity to reload the layer whose id matches the stored element's
 * id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class HandleElementAction17Reload(
    val activity: DesignEditorActivity,
    val element: EditorElement
) : (() -> Unit) {
    override fun invoke() {
        DesignEditorActivity.reloadLayer(element.id)
    }
}
