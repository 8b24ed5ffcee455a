/*
 * Handles an edit response. Status 200 clears isSubmitting; any other status, unless
 * showOnlineCheckToast returns true, shows one failure toast per target.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.certificates.R
import com.dorderio.core.util.toast
import resources.getString

internal class ScheduleEditResultHandler(private val activity: SchedulePostActivity) : (ApiResponse<Any?>) -> Unit {
    override fun invoke(it: ApiResponse<Any?>) {
        if (it.statusCode == 200)
            activity.isSubmitting = false
        else if (!activity.showOnlineCheckToast()) {
            activity.targets.forEach {
                activity.toast(R.string.could_not_schedule_post_for_s1_on_s2.getString(it.name, it.networkName))
            }
        }

        // Runs for every status, so each response lowers pendingRequests once before finishIfDone
        // checks it.
        synchronized(activity) { activity.pendingRequests-- }
        activity.finishIfDone()
    }
}
