/*
 * Adds the given element actions to the activity; UpdateVideoElementAsync runs it on the UI
 * thread.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem

class ShowElementActions(private val elementActions: List<ElementActionItem>) : (DesignEditorActivity) -> Unit {
    override fun invoke(it: DesignEditorActivity) {
        it.addAll(elementActions)
    }
}
