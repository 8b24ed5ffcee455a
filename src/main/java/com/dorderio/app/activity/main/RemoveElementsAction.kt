/*
 * Wraps removing a fixed list of editor elements from the activity as a no-argument callback.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class RemoveElementsAction(private val activity: DesignEditorActivity, private val elements: List<EditorElement>) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.removeElements(elements, activity, true)
    }
}
