package com.dorderio.app.activity.main

/**
 * Defers EditorActivity.reportError until the callback is invoked.
 */
internal class ReportErrorCallback(val activity: EditorActivity, val reason: String, val t: Throwable?) : () -> Unit {
    override fun invoke() {
        EditorActivity.reportError(activity, reason, t)
    }
}
