/*
 * Handles the editor's page duplicated event with the same two writes as the page added listener,
 * so a duplicate also triggers the progress hide on the next project update.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityPageDuplicated(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Same as the other add handler: pending history plus the shared page-added flag.
        activity.historyPending = true
        pageAdded.element = true
    }
}
