/*
 * Receives the prepared layers for an id and either posts an add-layers event or, when the list is
 * empty, only refreshes the tools panel.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event

internal class AddLayersCallback(
    private val activity: DesignEditorActivity,
    private val id: String,
) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        if (layers.isNotEmpty())
            // The event is posted with a zero delay and carries the whole list as its payload.
            Event("cmdAddLayers", id, obj = layers).post(0L)
        else
            activity.toolsFragment?.refresh()
    }
}
