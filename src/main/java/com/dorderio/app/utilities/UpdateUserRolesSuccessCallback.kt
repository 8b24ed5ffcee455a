/*
 * Decides from a roles-update response whether the purchase holds and passes that one value to
 * resultCallback with the response, then to callback; the body map is not read.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import org.json.JSONObject

private class UpdateUserRolesSuccessCallback(
    val resultCallback: ((ApiResponse<*>, Boolean) -> Unit)?,
    val callback: ((Boolean) -> Unit)?
) : (ApiResponse<*>, Map<*, *>?) -> Unit {
    override fun invoke(result: ApiResponse<*>, body: Map<*, *>?) {
        // Counts as purchased only when the result is a JSONObject carrying a "roles" key; any
        // other result means false.
        val purchased = (result.result as? JSONObject)?.has("roles") == true

        resultCallback?.invoke(result, purchased)
        callback?.invoke(purchased)
    }
}
