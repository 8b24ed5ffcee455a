/*
 * Handles the editor's request to replace an image during printing. It maps the reported element
 * id, hands the replacement to the web view's printing replace_image command, hides the editor
 * action bar and updates the selection. Nothing happens when the id is missing, or when the
 * pull-out is open on some other screen.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.RelativeLayout
import app.resources.ViewIds
import com.dorderio.app.Screen
import com.dorderio.core.util.optStringOrDefault
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject
import web.invoke

internal class DesignEditorActivityPrintingReplaceImage(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, ja: JSONArray?, s: String?) {
        // A null json gives a null id, which skips everything below.
        val elementId = json?.let { optStringOrDefault("id", null, it) }
        // The editor reports the background rectangle as "rect-background", but selection uses the
        // "background" tag.
        val id = if (elementId == "rect-background") "background" else elementId
        if (id != null) {
            // Acts when the pull-out is closed, or when it shows the photo picker or image check
            // screen.
            if (!activity.pullOutState.value || (activity.getCurrentScreen()?.screen == Screen.PULL_OUT_PHOTO_PICKER || activity.getCurrentScreen()?.screen == DesignEditorActivity.PrintStep.IMAGES.screen)) {
                activity.updateDownloadState(false)
                // The web side expects "svg_background_image" for the background rather than the
                // rectangle id.
                activity.webView?.invoke("printing", "replace_image", "{ id: '${if (elementId == "rect-background") "svg_background_image" else elementId}' }")
                activity.findViewById<RelativeLayout>(ViewIds.rlEditorAction).visibility = View.GONE
                // The background is deselected instead of selected after triggering replacement.
                activity.selectTag(id, deselect = id == "background")
            }
        }
    }
}
