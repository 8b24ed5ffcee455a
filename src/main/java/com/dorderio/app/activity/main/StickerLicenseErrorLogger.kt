/*
 * Holds no state, so one shared INSTANCE serves every caller that needs this callback.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

/**
 * Stateless error callback that forwards the reason, exception and optional JSON to the activity's
 * error log.
 */
class StickerLicenseErrorLogger : (StickerViewEditorActivity, String, Exception, JSONObject?) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity, reason: String, e: Exception, json: JSONObject?) {
        activity.logError(reason, e, json)
    }

    companion object {
        /**
         * Created once, when the companion is first used.
         */
        val INSTANCE = StickerLicenseErrorLogger()
    }
}
