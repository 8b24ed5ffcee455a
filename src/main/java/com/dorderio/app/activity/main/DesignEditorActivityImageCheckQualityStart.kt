/*
 * Reacts to the editor announcing that image quality checking has started in the print flow. In
 * the image step it flags that the image picker is awaited and reports a pending state. In any
 * other step it closes the image step instead.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import kotlin.jvm.internal.Lambda
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageCheckQualityStart(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // The start signal is honoured only while the print flow sits on the image step.
        if (activity.printStep == DesignEditorActivity.PrintStep.IMAGES) {
            activity.awaitingImagePicker = true
            // This null is later replaced by true or false when the checked-results listener calls
            // updateDownloadState.
            activity.updateDownloadState(null)
            // Marks the download state as pending and tells listeners the quality check has begun.
            Event("cmdCheckImageQualityStarted").post(0L)
        } else {
            // Out-of-step signals close the image step and are logged as caught exceptions.
            activity.finishPrintStep(DesignEditorActivity.PrintStep.IMAGES, true)
            Logger2.caught(Exception("Received design.image.checkQuality.start outside image quality check"))
        }
    }
}
