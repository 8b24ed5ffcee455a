/*
 * Handles a new-schedule response like the edit handler, but shows the per-target failure toasts
 * on any non-200 status without an online check.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import com.dorderio.certificates.R
import com.dorderio.core.util.toast
import resources.getString

internal class ScheduleNewResultHandler(private val activity: SchedulePostActivity) : (ApiResponse<Any?>) -> Unit {
    override fun invoke(it: ApiResponse<Any?>) {
        if (it.statusCode == 200)
            activity.isSubmitting = false
        else {
            activity.targets.forEach {
                activity.toast(R.string.could_not_schedule_post_for_s1_on_s2.getString(it.name, it.networkName))
            }
        }

        // Counted down under the activity's lock for every response, before the finish check.
        synchronized(activity) { activity.pendingRequests-- }
        activity.finishIfDone()
    }
}
