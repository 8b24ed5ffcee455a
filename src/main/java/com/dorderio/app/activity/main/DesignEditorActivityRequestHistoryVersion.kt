/*
 * Requests the current history entry from the editor and passes the activity to both callbacks, so
 * either one can act on it when the reply comes back.
 */
package com.dorderio.app.activity.main

import extensions.requestFromEditor

class DesignEditorActivityRequestHistoryVersion(val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        val view = activity.webView
        // When the web view is gone, nothing is requested and neither the success nor the failure
        // callback runs.
        if (view != null) {
            view.requestFromEditor("history", "current", 
                DesignEditorActivityCompareHistorySuccess(activity),
                DesignEditorActivityCompareHistoryFailure(activity)
            )
        }
    }
}
