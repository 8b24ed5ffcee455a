/*
 * Stateless callback that passes a licensing error message, its exception and an optional response
 * body to the activity's logError.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal object LicenseErrorHandler : (DesignEditorActivity, String, Exception, JSONObject?) -> Unit
{
    override fun invoke(activity: DesignEditorActivity, message: String, e: Exception, body: JSONObject?) {
        activity.logError(message, e, body)
    }
}
