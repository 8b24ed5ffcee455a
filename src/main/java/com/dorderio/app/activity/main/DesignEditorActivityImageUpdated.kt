/*
 * Handles the editor's image updated event. It schedules image work for the reported id through
 * doAsyncDefault, and it starts the pending background removal when the pending id matches.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.optStringOrDefault
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageUpdated(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        val id = params?.optStringOrDefault("id", null)

        // Image actions are recomputed only when an image element exists; a pending removal for
        // this id still starts regardless.
        if (activity.elements.any { it.type == ElementType.image })
            activity.doAsyncDefault(DesignEditorActivityImageUpdate(id, params))

        // Equality is by value, so a null id also matches a null pendingBackRemovalId. On a match
        // the 500 ms delay is passed on.
        if (activity.pendingBackRemovalId == id)
            activity.startBackRemovalIfPending(500L, id)
    }
}
