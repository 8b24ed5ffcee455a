/*
 * Calls onPageSaved with printStart false when the editor saves a page. The printing saved
 * listener makes the same call with true.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * Editor listener that reports a saved page without starting printing.
 */
internal class DesignEditorActivityPageSaved(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, ignore2: JSONArray?, ignore3: String?) {
        activity.onPageSaved(printStart = false)
    }
}
