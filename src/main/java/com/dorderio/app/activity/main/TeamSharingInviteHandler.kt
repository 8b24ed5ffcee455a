/*
 * Handles the outcome of a batch of email invitations, given the per-email responses and the
 * overall response. On success it clears the email field, refreshes the activity and its list
 * state, and hides the progress view. On failure it shows a connection toast for network errors,
 * and otherwise a contact dialog leading to a feedback form. The progress view is hidden on both
 * paths.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showToastRes
import app.networkcheck.ApiResponse
import org.json.JSONArray
import org.json.JSONObject

class TeamSharingInviteHandler(private val holder: TeamActivity.AddUserViewHolder, private val activity: TeamActivity) : Function2<List<ApiResponse<JSONObject>>, ApiResponse<JSONArray>, Unit> {
    override fun invoke(results: List<ApiResponse<JSONObject>>, wholeResult: ApiResponse<JSONArray>) {
        // A multi-status answer counts as success when every invitation was created or already existed
        val emailExists = wholeResult.code == 207 && results.all { it.code == 201 || it.code == 409 }

        if (emailExists) {
            // The field is cleared only on success, so after a failure the typed emails stay in
            // place for another attempt.
            holder.emailsInput.setText(null)

            activity.refresh()
            activity.updateListState()

            setVisibilityAnimated(View.GONE, holder.progressView)
        } else {
            if (wholeResult.isNetworkError) {
                activity.showToastRes(R.string.please_check_your_connection)
            } else {
                // The reason uses the first per-email code other than 201, which can be a 409. If
                // every entry is 201 but the overall code is not 207, it falls back to the overall
                // code. For example, results [201, 403] under a 207 give
                // team_sharing_invitation_403.
                activity.showSuggestContactDialog {
                    activity.showFeedbackForm { joData ->
                        joData.put("reason", "team_sharing_invitation_${results.firstOrNull { it.code != 201 }?.code ?: wholeResult.code}")
                        joData.put("http_result", wholeResult.data)
                    }
                }
            }

            // Because both branches hide it, the spinner does not stay up once this handler has
            // run.
            setVisibilityAnimated(View.GONE, holder.progressView)
        }
    }
}
