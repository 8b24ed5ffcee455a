/*
 * Background task that runs only while the activity is still reachable through the weak reference.
 * It refreshes the element's applicable actions, reads the default action list and posts that list
 * to the UI thread for display.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UpdateVideoElementAsync(private val activity: DesignEditorActivity, private val selectedElement: EditorElement) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(bg: AnkoAsyncContext<DesignEditorActivity>) {
        bg.weakRef.get()?.let {
            selectedElement.updateApplicableActions(it)
            val elementActions = activity.getElementsDefault()
            bg.uiThread(ShowElementActions(elementActions))
        }
    }
}
