package com.dorderio.app.activity.main

import ca.b_2
import com.dorderio.app.model.EditorElement
import org.jetbrains.anko.c

/**
 * Moves page layers from the background task to the activity context.
 */
internal class PrepareLayersPageResultCallback(
    private val asyncContext: b_2<DesignEditorActivity>,
    private val callback: (List<EditorElement>) -> Unit
) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        asyncContext.c(PrepareLayersPageUiCallback(layers, callback))
    }
}
