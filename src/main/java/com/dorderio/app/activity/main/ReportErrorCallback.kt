/*
 * Defers reporting the reason and the optional throwable through the activity's reportError
 * extension.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.reportError

internal class ReportErrorCallback(val activity: EditorActivity, val reason: String, val t: Throwable?) : () -> Unit {
    override fun invoke() {
        activity.reportError(reason, t)
    }
}
