/*
 * Callback that receives one layer's inner layers and merges them into the shared layers list with
 * addInnerLayers. It then calls checkForCompletion with the same waiting array, level and final
 * callback, so completion is checked after every merge.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class InnerLayersCallback(
    private val layer: EditorElement,
    private val waiting: Array<Int?>,
    private val layers: MutableList<EditorElement>,
    private val logPrefix: String,
    private val recursionLevel: Int,
    private val inSelection: Boolean,
    private val callback: (MutableList<EditorElement>) -> Unit,
) : (List<EditorElement>) -> Unit {
    override fun invoke(it: List<EditorElement>) {
        addInnerLayers(waiting, layers, logPrefix, layer, it)

        checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    }
}
