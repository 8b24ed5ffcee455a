/*
 * Handles a failed user-details request for a toolbar activity: the caller's onFailure receives
 * the HTTP status, and without one the activity shows the generic user-details error.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import com.dorderio.core.activity.ToolbarActivity

private class WithUserDetailsFailureCallback(val thisWithUserDetails: ToolbarActivity, val userId: String, val onFailure: ((Int) -> Unit)?) : (ApiResponse<*>) -> Unit {
    override fun invoke(result: ApiResponse<*>) {
        // Skipped when dismissDialog() returns false or the signed-in user changed since the
        // request, so stale failures are dropped.
        if (thisWithUserDetails.dismissDialog() && userId == getUserId())
            onFailure?.invoke(result.status) ?: run { handleUserDetailsFailure(thisWithUserDetails) }
    }
}
