/*
 * Passes the reload payload to onHistoryEvent without forcing the page, the only history listener
 * that does so, then posts cmdRequestLayers with a 300 ms delay.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reload listener that does not force the page and requests layers after 300 ms. A null data
 * throws.
 */
internal class DesignEditorActivityHistoryReload(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(data: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        activity.onHistoryEvent("editor.history.reload", data!!, forcePage = false)
        Event("cmdRequestLayers").post(300L)
    }
}
