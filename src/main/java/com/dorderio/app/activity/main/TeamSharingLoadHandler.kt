/*
 * Treats every response it receives while loading team-sharing data as an error and reports it. A
 * network-failure code shows a connection toast. Any other code shows a contact dialog whose
 * feedback form records team_sharing_load_<code> and the raw data.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.certificates.R
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showToastRes
import app.networkcheck.ApiResponse

class TeamSharingLoadHandler(private val holder: TeamActivity.AddUserViewHolder, private val activity: TeamActivity) : Function1<ApiResponse<*>, Unit> {
    override fun invoke(result: ApiResponse<*>) {
        if (result.code.isNetworkFailureCode()) {
            activity.showToastRes(R.string.please_check_your_connection)
        } else {
            activity.showSuggestContactDialog {
                activity.showFeedbackForm { joData ->
                    joData.put("reason", "team_sharing_load_${result.code}")
                    joData.put("http_result", result.data)
                }
            }
        }

        // This runs after either message, so the progress view is hidden whatever the code.
        setVisibilityAnimated(View.GONE, holder.progressView)
    }
}
