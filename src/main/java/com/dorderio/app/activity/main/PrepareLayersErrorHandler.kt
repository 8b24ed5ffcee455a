/*
 * Error path for fetching one layer's design data. It logs a warning with the layer id, project
 * and page, then still calls checkForCompletion with the shared waiting array, layers and
 * callback, the same call the success-side handlers make.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.Logger2

internal class PrepareLayersErrorHandler(
    private val id: String,
    private val projectId: String,
    private val pageId: Long,
    private val waiting: Array<Int?>,
    private val logPrefix: String,
    private val recursionLevel: Int,
    private val layers: MutableList<EditorElement>,
    private val inSelection: Boolean,
    private val callback: (MutableList<EditorElement>) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger2.w("AppBridge.design.get('$id') failed for project $projectId and design $pageId")

        checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    }
}
