/*
 * Answers the editor's page refresh event with a forced fetch of the current page, unlike the page
 * move listener, which fetches only when the page is loaded.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityPageRefresh(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Ignores all three payload arguments and always forces a reload of the current page from
        // the editor.
        activity.fetchCurrentPage(forceRefresh = true)
    }
}
