/*
 * Passes the editor's history change payload to onHistoryEvent with forcePage true. Unlike undo,
 * redo and reload, it posts no layer request afterwards.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * History change listener. The data must be non-null, otherwise the !! throws. The page is forced.
 */
internal class DesignEditorActivityHistoryChange(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(data: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        activity.onHistoryEvent("editor.history.change", data!!, forcePage = true)
    }
}
