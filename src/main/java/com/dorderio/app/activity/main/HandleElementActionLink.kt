/*
 * Checks a link entered for an element and returns an error string resource if it is invalid, or
 * null after sending the link to the web view and requesting the layers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import android.util.Patterns
import com.dorderio.certificates.R
import extensions.sendJson
import org.json.JSONObject

internal class HandleElementActionLink(private val activity: DesignEditorActivity) : (String) -> Int? {
    override fun invoke(link: String): Int? {
        // An empty link counts as valid and is sent as a JSON null href, which clears the link.
        val isValid = link.isEmpty() || Patterns.WEB_URL.matcher(link).matches()

        return if (!isValid) {
            R.string.please_enter_a_valid_url
        } else {

            activity.webView?.sendJson(JSONObject().put("link", JSONObject().put("href", if (link.isNotEmpty()) link else JSONObject.NULL)).toString())
            Event("cmdRequestLayers").post(0L)
            null
        }
    }
}
