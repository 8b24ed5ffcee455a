/*
 * Runs as a background step that reaches the editor activity through the async context's weak
 * reference. If the activity is still alive, it loads the default element actions and posts them
 * to the UI thread to be added.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal object CompleteStickerDownload : (AnkoAsyncContext<StickerViewEditorActivity>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<StickerViewEditorActivity>) {
        context.weakRef.get()?.apply {
            // A null result from getElementsDefault ends the step with no update.
            EditorActivity.getElementsDefault(3, this, null, false)?.let { elementActions ->
                val existingItems = context.weakRef.get()?.items
                // Skip the update when the remove background availability is unchanged
                if (existingItems != null) {
                    val doBackgroundActionsAlreadyExist = existingItems.any { it.action == ElementActionType.RemoveBackground }
                    val backgroundActionsExist = elementActions.any { it.action == ElementActionType.RemoveBackground }

                    // Equal flags mean RemoveBackground is present in both lists or absent from
                    // both, so nothing is added. With no existing items, the update always goes
                    // ahead.
                    if (doBackgroundActionsAlreadyExist == backgroundActionsExist)
                        return
                }

                // Anko's uiThread hands the activity to the callback on the main thread.
                context.uiThread(AddElementActionsToEditor(elementActions))
            }
        }
    }
}
