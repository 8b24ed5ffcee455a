/*
 * Calls onPageSaved with printStart true when the editor reports a save made for printing. The
 * page saved listener passes false.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * Editor listener that reports a saved page and asks for the print start flow.
 */
internal class DesignEditorActivityPrintingSaved(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, ignore2: JSONArray?, ignore3: String?) {
        activity.onPageSaved(printStart = true)
    }
}
