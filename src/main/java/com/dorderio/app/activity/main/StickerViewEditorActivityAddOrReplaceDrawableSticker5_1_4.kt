package com.dorderio.app.activity.main

import org.json.JSONObject

/**
 * Stateless error callback that forwards the reason, exception and optional JSON to the activity's
 * error log.
 */
class StickerViewEditorActivityAddOrReplaceDrawableSticker5_1_4 : (StickerViewEditorActivity, String, Exception, JSONObject?) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity, reason: String, e: Exception, json: JSONObject?) {
        activity.logError(reason, e, json)
    }

    companion object {
        val INSTANCE = StickerViewEditorActivityAddOrReplaceDrawableSticker5_1_4()
    }
}
