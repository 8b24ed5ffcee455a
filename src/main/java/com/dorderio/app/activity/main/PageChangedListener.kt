/*
 * Page-change callback that ignores its JSON and text arguments, so every page change has the same
 * effect on the design editor's flags.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class PageChangedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jsonObject: JSONObject?, jsonArray: JSONArray?, text: String?) {
        // Sets the same flags as SetPendingFlagsHandler: history is pending and printing is
        // allowed.
        activity.historyPending = true
        activity.allowPrintFlow = true
    }
}
