package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showFeedbackForm
import app.networkcheck.ApiResponse
import org.json.JSONObject

/**
 * Opens the feedback form for the activity, passing a CancelSubscriptionsJson that adds the reason
 * tag, HTTP status and response body to its JSON data.
 */
class ExecuteDeleteSupportAction(
    private val activity: SettingsActivity,
    private val baseReason: String,
    private val response: ApiResponse<JSONObject>
) : () -> Unit {
    override fun invoke() {
        activity.showFeedbackForm(jsonData = CancelSubscriptionsJson(baseReason, response))
    }
}
