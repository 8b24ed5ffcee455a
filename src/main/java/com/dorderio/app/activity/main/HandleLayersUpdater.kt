/*
 * Merges edited layers back into the activity's two element lists, then posts cmdShowLayers with
 * the layers and the updated list.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event

class HandleLayersUpdater(private val activity: DesignEditorActivity) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        activity.apply {
            // Each element is swapped for the first layer with the same id; order is kept, and
            // unmatched layers are not added.
            elements = elements.mapTo(ArrayList()) { el -> layers.find { it.id == el.id } ?: el }
            elements2 = elements2.mapTo(ArrayList()) { el -> layers.find { it.id == el.id } ?: el }

            Event(
                "cmdShowLayers",
                layers = layers,
                replacement = elements,
                enabled = false
            ).post(0)
        }
    }
}
