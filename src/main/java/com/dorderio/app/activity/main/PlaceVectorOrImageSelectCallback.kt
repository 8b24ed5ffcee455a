/*
 * After the content-created event, tells the activity the picker opened, then asks the web view to
 * select the stored element id.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject
import webview.call

internal class PlaceVectorOrImageSelectCallback(val activity: DesignEditorActivity, val id: String) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, ja: JSONArray?, data: String?) {
        activity.onPickerOpened()
        activity.webView?.call("select", id)
    }
}
