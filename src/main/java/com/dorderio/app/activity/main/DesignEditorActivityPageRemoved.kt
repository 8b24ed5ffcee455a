/*
 * Page removal sets only historyPending. Unlike add and duplicate, it leaves pageAdded alone, so
 * no page order progress hide is posted.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityPageRemoved(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Marks history pending; the next project update after first load clears it.
        activity.historyPending = true
    }
}
