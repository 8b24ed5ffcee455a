/*
 * Zero-argument action that force-deletes one stored editor element, then clears the activity's
 * selection.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class DeleteElementAction(private val designEditor: DesignEditorActivity, private val editorElement: EditorElement) : () -> Unit
{
    override fun invoke() {
        designEditor.onDeleteElement(element = editorElement, force = true)
        designEditor.clearSelection()
    }
}
