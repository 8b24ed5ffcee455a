/*
 * Handles the server response to revoking a team member's invitation. On 204, the member is
 * dropped from the cached team and the activity is told. For an admin, their permissions are also
 * removed from cached templates and the open project, and each changed project is saved. On any
 * other code, the row's checkbox is checked again and a connection toast or a contact dialog
 * follows.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.toast
import app.model.User
import app.networkcheck.ApiResponse

class TeamActivityRevokeInvitation(val activity: TeamActivity, val item: User) : (ApiResponse) -> Unit {
    override fun invoke(response: ApiResponse) {
        // Only 204 counts as success; any other code, including other 2xx codes, takes the failure
        // branch.
        if (response.code == 204) {
            Cache.teamsCache[item.sharedWorkspaceId]?.removeAll(RevokeInvitationRemoveTag(item))
            activity.sharedTeamMembershipOrInvitationsChanged()

            if (item.isAdmin) {
                Cache.templateCache.asSequence().filter(RevokeInvitationProjectFilter).forEach {
                    // updateProject runs only when removeAll really removed an entry, so projects
                    // that are unchanged are not updated.
                    if (it.permissions?.removeAll(RevokeInvitationProjectMatch(item)) == true)
                        updateProject(activity, it)
                }

                if (activity.project?.permissions?.removeAll(RevokeInvitationActiveMatch(item)) == true)
                    updateProject(activity, activity.project!!)
            }
        } else {
            // Revoking failed, so the member's checkbox goes back to checked
            ((activity.recyclerView.findViewHolderForAdapterPosition(activity.toAdapterPosition(activity.items.indexOf(item))) as? TeamActivity.ViewHolder)?.shareCheckbox)?.isChecked = true

            // A network failure code only needs a toast; any other code opens a contact dialog,
            // with the response passed to RevokeInvitationFailure.
            if (response.code.isNetworkFailureCode)
                activity.toast(R.string.please_check_your_connection)
            else
                activity.showSuggestContactDialog(resolution = RevokeInvitationFailure(activity, response))
        }
    }
}
