/*
 * Background step that prepares layers for the given elements using the activity's restriction
 * data. It hands the result to PrepareLayersResultCallback, which moves to the UI thread before
 * calling the caller's callback.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.app.model.EditorElement

internal class PrepareLayersDoAsyncCallback(
    private val elements: List<EditorElement>,
    private val inSelection: Boolean,
    private val activity: DesignEditorActivity,
    private val callback: (List<EditorElement>) -> Unit
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<DesignEditorActivity>) {
        DesignEditorActivity.prepareLayers(it, elements, inSelection, activity.restrictionsJson, null, 0, PrepareLayersResultCallback(it, callback))
    }
}
