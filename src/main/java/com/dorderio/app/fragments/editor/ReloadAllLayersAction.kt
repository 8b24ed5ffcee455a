/*
 * For each element, updates its layer row and, in the all-layers view, posts a reload command for
 * each non-container element.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayerType

private class ReloadAllLayersAction(private val layers: Layers) : (EditorElement) -> Unit {
    override fun invoke(el: EditorElement) {
        layers.updateItem(el)

        if (layers.layerType == LayerType.ALL && !el.type.isContainer())
            Event("cmdReloadLayer", el.id, bool = true).post(0L)
    }
}
