/*
 * Handles the server's answer to removing a user's project permission, as the counterpart of the
 * add flow. A 204 removes the given permission from the project's list and calls
 * activity.updateProject. Any other code re-checks the user's row and shows either a connection
 * toast or a contact dialog with a feedback form.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import app.model.ProjectPermission
import app.model.User
import app.networkcheck.ApiResponse

class TeamSharingRemoveHandler(private val project: Project, private val existingPermission: ProjectPermission, private val activity: TeamActivity, private val item: User) : Function1<ApiResponse<*>, Unit> {
    override fun invoke(response: ApiResponse<*>) {
        // Only 204 counts as success, so, for example, a 200 goes to the failure branch.
        if (response.code == 204) {
            val permissions = project.permissions()
            // When permissions() is null nothing is removed, but updateProject still runs with the
            // project unchanged.
            permissions?.remove(existingPermission)

            activity.updateProject(project)
        } else {
            val viewHolder = activity.itemRecyclerView.findViewHolderForAdapterPosition(activity.toAdapterPosition(activity.items.indexOf(item)))
            val shareCheckbox = (viewHolder as? TeamActivity.ViewHolder)?.shareCheckbox

            // Re-checking shows the user as still shared, since the removal did not take effect;
            // an unbound row is skipped.
            shareCheckbox?.isChecked = true

            if (response.code.isNetworkFailureCode()) {
                activity.showToastRes(R.string.please_check_your_connection)
            } else {
                // The feedback reason carries the code, e.g. team_sharing_remove_403, along with
                // the raw response data.
                activity.showSuggestContactDialog {
                    activity.showFeedbackForm { joData ->
                        joData.put("reason", "team_sharing_remove_${response.code}")
                        joData.put("http_result", response.data)
                    }
                }
            }
        }
    }
}
