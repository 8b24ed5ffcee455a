/*
 * Passes the received design JSON, with the id, page and callback, to doAsyncDefault as a
 * PrepareLayersPageAsyncCallback, which parses it and prepares its layers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.doAsyncDefault
import app.model.DesignPage

internal class PrepareLayersPageCallback(
    private val activity: DesignEditorActivity,
    private val id: String,
    private val page: DesignPage,
    private val callback: (List<EditorElement>) -> Unit
) : (String) -> Unit {
    override fun invoke(json: String) {
        activity.doAsyncDefault(PrepareLayersPageAsyncCallback(id, json, activity, page, callback))
    }
}
