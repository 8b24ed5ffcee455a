/*
 * Posts a request for the layers, flagged for primary results, with no delay.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal object HandleElementActionRequestLayers : () -> Unit {
    override fun invoke() {
        Event("cmdRequestLayers", primaryResults = true).post(0L)
    }
}
