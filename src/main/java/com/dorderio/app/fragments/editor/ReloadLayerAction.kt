/*
 * Updates the element's layer row, then posts a reload command for it whatever the layer type.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event

private class ReloadLayerAction(private val layers: Layers) : (EditorElement) -> Unit {
    override fun invoke(el: EditorElement) {
        layers.updateItem(el)

        Event("cmdReloadLayer", el.id, bool = true).post(0L)
    }
}
