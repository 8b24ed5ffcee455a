/*
 * Sets the title to the head of pendingActions when that is a String, or to null otherwise. It
 * then hides the editor toolbars and resets the tool menu and the pull-out picker.
 */
package com.dorderio.app.activity.main

internal class ResetEditorState(
    private val editorActivity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        editorActivity.currentTitle = editorActivity.pendingActions.peek() as? String

        editorActivity.setEditorToolbarsHidden(true)
        editorActivity.updateEditorBarsVisibility(true)
        editorActivity.toggleToolMenu(false, false)
        editorActivity.resetPullOutPicker()
    }
}
