/*
 * Reloads the editor layer of one element when invoked, using only that element's id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class HandleElementAction16Reload(val activity: DesignEditorActivity, val element: EditorElement) : (() -> Unit) {
    override fun invoke() {
        DesignEditorActivity.reloadLayer(element.id)
    }
}
