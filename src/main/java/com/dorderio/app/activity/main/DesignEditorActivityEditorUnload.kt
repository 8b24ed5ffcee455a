/*
 * Runs when the editor unloads and puts the activity into a locked, nothing-selected state with no
 * open dialog, no tracked page and no visible picker.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.dismissSafely
import org.json.JSONArray
import org.json.JSONObject

/**
 * Editor listener that locks editing, closes any open dialog and clears per-page tracking and
 * picker state. The three callback arguments are not read.
 */
internal class DesignEditorActivityEditorUnload(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, ignore2: JSONArray?, ignore3: String?) {
        activity.editorLocked = true
        activity.selectedElementId = null
        // Only an open dialog is dismissed. The currentDialog field still holds its reference
        // afterwards.
        activity.currentDialog?.dismissSafely()
        activity.currentPageTracked = false
        activity.pickerVisible = false

        // The save service is notified only while the activity is not resumed.
        if (!activity.isResumed) {
            activity.notifyEditorSaveService()
        }
    }
}
