/*
 * Reacts to a background-updated event by locating the element typed as background and scheduling
 * its follow-up work. It also starts a background removal that was waiting on this element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.doAsyncDefault
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundUpdated(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Only acts when some element has the background type; a reload is requested first when
        // flagged.
        activity.elements.find { it.type == ElementType.background }?.let { background ->
            if (activity.needsReload)
                // The replaced-callback is bound to the element found above, so it refers to that
                // element even if the list changes later.
                activity.prepareLayers("background", DesignEditorActivityBackgroundReplaced(activity, background))

            // The actions are handed to doAsyncDefault whether or not a reload was requested. This
            // code does not order them after the prepareLayers callback.
            activity.doAsyncDefault(DesignEditorActivityBackgroundActions(background))
        }

        // A background removal queued before the background was ready starts here after a 500 ms
        // delay.
        if (activity.pendingBackRemovalId == "background")
            activity.startBackRemovalIfPending(500L, "background")
    }
}
