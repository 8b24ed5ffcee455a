package com.dorderio.app.activity.main

import ca.b_2
import com.dorderio.app.model.EditorElement
import org.jetbrains.anko.c

/**
 * Moves the prepared layers from the background task back to the activity context before calling
 * back.
 */
internal class PrepareLayersResultCallback(
    private val asyncContext: b_2<DesignEditorActivity>,
    private val callback: (List<EditorElement>) -> Unit
) : (List<EditorElement>) -> Unit {
    override fun invoke(it: List<EditorElement>) {
        asyncContext.c(PrepareLayersUiCallback(it, callback))
    }
}
