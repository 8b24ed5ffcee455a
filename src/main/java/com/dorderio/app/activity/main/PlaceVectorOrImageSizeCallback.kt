/*
 * Receives the canvas size and fits the media size onto it. It then writes placement and source
 * fields into the given parameter object, changing it in place, and asks the web view to add the
 * element. Errors are logged, and the license-and-select follow-up is attached.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import org.json.JSONObject
import webview.addElement

internal class PlaceVectorOrImageSizeCallback(
    val activity: DesignEditorActivity,
    val size: Size,
    val joParams: JSONObject,
    val isVector: Boolean,
    val thumbSrc: String,
    val originalSrc: String?,
    val type: String,
    val licenseable: StockMedia?
) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        val (joSize, joPosition) = DesignEditorActivity.fitSizeAndOffset(size, canvasSize, 0.65f)

        joParams.put("is_vector", isVector)
            .put("thumb_src", thumbSrc)
            .put("size", joSize)
            .put("position", joPosition)

        // The src field is set only when an original source exists; otherwise only thumb_src is
        // sent.
        originalSrc?.let { joParams.put("src", it) }

        activity.webView?.addElement(type, joParams.toString(), PlaceVectorOrImageErrorCallback(activity),
            PlaceVectorOrImageLicenseCallback(activity, licenseable, type, isVector))
    }
}
