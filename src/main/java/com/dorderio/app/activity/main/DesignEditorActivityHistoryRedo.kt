/*
 * Passes the redo payload to onHistoryEvent under its editor event name, then schedules a
 * cmdRequestLayers event 300 ms later. A null payload throws before either step runs, so no layer
 * request is posted.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * Redo listener that forces the page and requests layers after a 300 ms delay. A null data throws.
 */
internal class DesignEditorActivityHistoryRedo(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(data: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        activity.onHistoryEvent("editor.history.redo", data!!, forcePage = true)
        Event("cmdRequestLayers").post(300L)
    }
}
