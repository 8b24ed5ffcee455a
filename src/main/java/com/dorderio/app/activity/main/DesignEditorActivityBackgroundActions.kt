/*
 * Background-thread step that recomputes the background element's actions and rebuilds the default
 * action list. It hands that list to the UI thread only when RemoveBackground availability differs
 * from the activity's current items.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class DesignEditorActivityBackgroundActions(
    private val backgroundElement: EditorElement
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<DesignEditorActivity>) {
        val background = backgroundElement

        // weakRef.get() is checked again at each use, so the step stops silently once the activity
        // is gone.
        background.updateApplicableActions(context.weakRef.get() ?: return)

        EditorActivity.getElementsDefault(3, context.weakRef.get() ?: return, null, false)?.let { elementActions ->
            // Only refresh the actions when the availability of background removal changed
            if (context.weakRef.get()?.items?.any { it.action == ElementActionType.RemoveBackground } ==
                elementActions.any { it.action == ElementActionType.RemoveBackground }
            ) return

            context.uiThread(DesignEditorActivityBackgroundActionsUi(elementActions))
        }
    }
}
