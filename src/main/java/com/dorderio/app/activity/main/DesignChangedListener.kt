/*
 * On a design change, enables all pages and renumbers them. Unless the editor is locked, it then
 * refetches the project without refreshing the UI.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class DesignChangedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(it: JSONObject?, array: JSONArray?, tag: String?) {
        activity.includeAllPages = true
        activity.updatePageNumbers()

        if (!activity.editorLocked)
            activity.refetchProject2(refreshUi = false, callback = RefetchProjectCallback(activity))
    }
}
