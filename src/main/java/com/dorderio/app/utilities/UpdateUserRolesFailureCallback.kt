/*
 * Turns a failed roles-update response into a false result; resultCallback also receives the
 * response, and each callback is skipped when null.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse

private class UpdateUserRolesFailureCallback(
    val resultCallback: ((ApiResponse<*>, Boolean) -> Unit)?,
    val callback: ((Boolean) -> Unit)?
) : (ApiResponse<*>) -> Unit {
    /**
     * Reports the call as not purchased to both optional callbacks.
     */
    override fun invoke(result: ApiResponse<*>) {
        resultCallback?.invoke(result, false)
        callback?.invoke(false)
    }
}
