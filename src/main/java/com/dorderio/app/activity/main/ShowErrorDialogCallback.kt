/*
 * Defers sending the reason, the JSON data and the throwable's debug string, which is null when
 * there is no throwable.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject
import com.dorderio.core.util.toDebugString

internal class ShowErrorDialogCallback(val activity: EditorActivity, val reason: String, val t: Throwable?, val joData: JSONObject) : () -> Unit {
    override fun invoke() {
        activity.sendError(reason, t?.toDebugString(), joData)
    }
}
