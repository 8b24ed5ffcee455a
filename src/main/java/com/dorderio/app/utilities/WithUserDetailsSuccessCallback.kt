/*
 * Handles a successful user details response: dismisses the activity's dialog first, then passes
 * the body to callback only when that dismissal returns true and userId still equals getUserId().
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import com.dorderio.core.activity.ToolbarActivity

private class WithUserDetailsSuccessCallback(val thisWithUserDetails: ToolbarActivity, val userId: String, val callback: (Map<String, Collection<String>>) -> Unit) : (ApiResponse<*>, Map<String, Collection<String>>?) -> Unit {
    override fun invoke(result: ApiResponse<*>, body: Map<String, Collection<String>>?) {
        // Same guard as the failure path; body is asserted non-null on success.
        if (thisWithUserDetails.dismissDialog() && userId == getUserId())
            callback(body!!)
    }
}
