/*
 * Feedback logger that adds the unlock response's HTTP status and result. For a JSON object the
 * result is its roles array, or the whole object if it has none. Any other result is written as
 * its string, and a null result as null.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class LicensePaymentUnlockLogger(
    private val unlockResult: ApiResponse<Any?>
) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        joData.apply {
            put("roles_http_status", unlockResult.status)
            put("roles_http_result", when (val result = unlockResult.result) {
                is JSONObject -> result.optJSONArray("roles") ?: unlockResult.result
                else -> result?.toString()
            })
        }
    }
}
