/*
 * Hides the picker and updates the toolbar buttons, then adds the default element set back into
 * the activity.
 */
package com.dorderio.app.activity.main

internal object ResetEditorAction : (DesignEditorActivity) -> Unit {
    override fun invoke(it: DesignEditorActivity) {
        it.pickerVisible = false

        it.updateToolbarButtons()

        it.addAll(EditorActivity.getElementsDefault(3, it, null, false))
    }
}
