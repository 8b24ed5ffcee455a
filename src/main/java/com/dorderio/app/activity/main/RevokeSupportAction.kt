/*
 * Opens the feedback form from the team screen, with RevokeLogger filling the log data from the
 * failed revoke response.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showFeedbackForm
import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class RevokeSupportAction(private val activity: TeamActivity, private val response: ApiResponse<JSONObject>) : () -> Unit {
    override fun invoke() {
        showFeedbackForm(activity, logData = RevokeLogger(response))
    }
}
