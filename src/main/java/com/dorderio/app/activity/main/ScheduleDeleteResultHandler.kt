/*
 * Handles an API response, treating only status 200 as success. With a callback, the result goes
 * solely to it. Without one, the handler clears isSubmitting on success or otherwise toasts an
 * error unless showOnlineCheckToast returns true. It then lowers pendingRequests and calls
 * finishIfDone.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.certificates.R
import com.dorderio.core.util.toast
import resources.getString

internal class ScheduleDeleteResultHandler(
        private val callback: ((Boolean) -> Unit)?,
        private val activity: SchedulePostActivity
) : (ApiResponse<Any?>) -> Unit {
    override fun invoke(it: ApiResponse<Any?>) {
        val success = it.statusCode == 200

        callback?.invoke(success) ?: run {
            if (success)
                activity.isSubmitting = false
            else if (!activity.showOnlineCheckToast())
                activity.toast(R.string.terrible_failure.getString() + "\n" + R.string.please_try_again_soon.getString())
            // The activity's lock guards the counter that several responses count down.
            synchronized(activity) { activity.pendingRequests-- }
            activity.finishIfDone()
        }
    }
}
