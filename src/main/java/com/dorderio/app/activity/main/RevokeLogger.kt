/*
 * Adds a failed revoke response to feedback log data.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class RevokeLogger(private val response: ApiResponse<JSONObject>) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        // Status 403 gives the reason "team_sharing_revoke_403"; put returns the same object so
        // the calls chain, and a null result leaves no http_result.
        joData
            .put("reason", "team_sharing_revoke_${response.status}")
            .put("http_result", response.result)
    }
}
