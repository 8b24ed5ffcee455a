/*
 * Stores the nested restrictions object from an incoming restrictions message in the activity's
 * restrictionsJson, keyed by element id, but only when that id is the background element type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.enumName
import com.dorderio.core.util.logError
import org.json.JSONObject

internal class ElementRestrictionsHandler(private val activity: DesignEditorActivity) : (JSONObject) -> Unit {
    override fun invoke(joRestrictions: JSONObject) {
        val elementId = joRestrictions.optString("element_id")
        if (elementId == ElementType.background.enumName) {
            // If the restrictions string is not valid JSON, the error is logged and any earlier
            // entry stays as it was.
            try {
                activity.restrictionsJson.put(
                    elementId,
                    JSONObject(joRestrictions.optString("restrictions", "{}"))
                )
            } catch (e: Throwable) {
                logError(e, 6)
            }
        }
    }
}
