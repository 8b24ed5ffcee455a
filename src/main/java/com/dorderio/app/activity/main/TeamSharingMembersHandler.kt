/*
 * Continues the invite flow after member data has been requested. When Cache.memberPermissions is
 * set, it is passed with the workspace id and the email list to holder.inviteUsers. When it is not
 * set, the progress view is hidden and a contact dialog offers the feedback form.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.core.util.setVisibilityAnimated
import app.networkcheck.ApiResponse

class TeamSharingMembersHandler(private val holder: TeamActivity.AddUserViewHolder, private val sharedWorkspaceId: Long, private val emailsWithoutMembers: MutableList<String>, private val activity: TeamActivity) : Function2<ApiResponse<*>, Map<*, *>, Unit> {
    override fun invoke(result: ApiResponse<*>, s: Map<*, *>) {
        // The response is not checked for success; only whether Cache.memberPermissions is set
        // decides the branch.
        val memberPermissions = Cache.memberPermissions

        if (memberPermissions != null) {
            holder.inviteUsers(sharedWorkspaceId, memberPermissions, emailsWithoutMembers)
        } else {
            // The progress view is hidden only here; on the other path this handler leaves it
            // visible while inviteUsers proceeds.
            setVisibilityAnimated(View.GONE, holder.progressView)

            // The failure is tagged with the load reason, team_sharing_load_<code>, using the code
            // of the response that was passed in.
            activity.showSuggestContactDialog {
                activity.showFeedbackForm { joData ->
                    joData.put("reason", "team_sharing_load_${result.code}")
                    joData.put("http_result", result.data)
                }
            }
        }
    }
}
