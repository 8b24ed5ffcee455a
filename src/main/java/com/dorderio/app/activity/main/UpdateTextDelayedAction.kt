package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

/**
 * Deferred text edit that is applied only if its text still matches the editor's current tag, so
 * stale edits are dropped.
 */
private class UpdateTextDelayedAction(
    private val text: String,
    private val activity: DesignEditorActivity,
    private val element: EditorElement
) : () -> Unit {
    override operator fun invoke() {
        // Only apply if no newer text was queued in the meantime
        if (text == activity.currentTag) {
            element.text = text
            activity.pushTextToWebView(element)
        }
    }
}
