/*
 * Ignores its Boolean argument and posts a command requesting the layers.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Event

private object RequestLayersCommand : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        Event("cmdRequestLayers").post(0L)
    }
}
