/*
 * Sets RESULT_OK and finishes the activity, then starts the intent's service 500 ms later through
 * ExportPdfFinish.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import com.dorderio.core.base.runDelayed

internal class ExportPdfCallback(private val intent: Intent) : Function1<Activity, Unit> {
    override fun invoke(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        runDelayed(500L, ExportPdfFinish(activity, intent))
    }
}
