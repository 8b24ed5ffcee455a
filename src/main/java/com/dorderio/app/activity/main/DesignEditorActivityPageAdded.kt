/*
 * Handles the editor's page added event by setting historyPending and the shared pageAdded flag,
 * which DesignEditorActivityProjectUpdated reads before posting cmdHidePageOrderProgress.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityPageAdded(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Flags history as pending and marks that a page was added so the next project update
        // hides progress.
        activity.historyPending = true
        // The BooleanRef is shared by reference, so this write is visible to every holder.
        pageAdded.element = true
    }
}
