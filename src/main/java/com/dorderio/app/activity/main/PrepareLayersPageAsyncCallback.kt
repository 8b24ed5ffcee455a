/*
 * Background step that parses the design JSON into an EditorElement and prepares its layers,
 * passing the result to PrepareLayersPageResultCallback for the UI thread. Any throwable raised
 * here is logged and turned into an empty list on the UI thread.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.app.model.EditorElement
import app.model.DesignPage
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import com.dorderio.core.util.Logger2

internal class PrepareLayersPageAsyncCallback(
    private val id: String,
    private val json: String,
    private val activity: DesignEditorActivity,
    private val page: DesignPage,
    private val callback: (List<EditorElement>) -> Unit
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<DesignEditorActivity>) {
        // The try yields null on success or the caught throwable, so the empty fallback runs only
        // on failure.
        val e = try {
            val design = EditorElement(JSONObject(json), activity.restrictionsJson, page, it.weakRef.get(), false)
            DesignEditorActivity.prepareLayers(it, listOf(design), true, activity.restrictionsJson, design, 0, PrepareLayersPageResultCallback(it, callback))
            null
        } catch (t: Throwable) {
            Logger2.log(t, 6)
            t
        }

        if (e != null)
            it.uiThread(PrepareLayersPageEmptyCallback(callback))
    }
}
