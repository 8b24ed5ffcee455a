/*
 * Answers the editor's resize notice by sending a zoom command with the argument fit back into the
 * same web view, so the design is refitted after every resize.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject
import webview.call as runCommand

/**
 * Listener that asks the web editor to zoom to fit. Nothing happens when there is no web view.
 */
internal class DesignEditorActivityEditorResized(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        activity.webView?.runCommand("zoom", "fit")
    }
}
