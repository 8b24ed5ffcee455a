/*
 * Delayed step of ExportPdfCallback: starts the captured intent as a service through
 * startServiceSafely on the held activity.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import com.dorderio.core.util.startServiceSafely

internal class ExportPdfFinish(private val activity: Activity, private val intent: Intent) : Function0<Unit> {
    override fun invoke() {
        activity.startServiceSafely(intent)
    }
}
