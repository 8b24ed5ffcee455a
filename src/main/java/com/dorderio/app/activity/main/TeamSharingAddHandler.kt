/*
 * Handles the server's answer to sharing a project with one user. The response body is turned back
 * into text and parsed with ModelTypeTokenC. A non-null result counts as success: it is appended
 * to the project's permissions and handed to activity.updateProject. Otherwise the user's row goes
 * back to unshared, and the user sees either a connection toast or a contact dialog that leads to
 * a feedback form.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.showToastRes
import app.listeners3.ModelTypeTokenC
import app.model.User
import app.networkcheck.ApiResponse
import org.json.JSONObject

class TeamSharingAddHandler(private val project: Project, private val activity: TeamActivity, private val item: User) : Function1<ApiResponse<*>, Unit> {
    override fun invoke(response: ApiResponse<*>) {
        // A null body makes existingPermission null, which sends control to the failure branch
        // below.
        val data = response.data as JSONObject?
        val existingPermission = data?.toString()?.fromJsonSafely(ModelTypeTokenC(), "")

        if (existingPermission != null) {
            val permissions = project.permissions()
            // When permissions() is null nothing is added, but updateProject still runs with the
            // project unchanged.
            permissions?.add(existingPermission)

            activity.updateProject(project)
        } else {
            // The row is located from the user's index in activity.items, mapped through
            // toAdapterPosition; if that row is not currently bound, no holder is returned and the
            // checkbox step is skipped.
            val viewHolder = activity.itemRecyclerView.findViewHolderForAdapterPosition(activity.toAdapterPosition(activity.items.indexOf(item)))
            val shareCheckbox = (viewHolder as? TeamActivity.ViewHolder)?.shareCheckbox

            // Unchecking returns the row to unshared because the add did not take effect.
            shareCheckbox?.isChecked = false

            if (response.code.isNetworkFailureCode()) {
                activity.showToastRes(R.string.please_check_your_connection)
            } else {
                // Other failures offer a contact dialog whose feedback form records a reason
                // tagged with the code, e.g. team_sharing_add_500, plus the raw response data.
                activity.showSuggestContactDialog {
                    activity.showFeedbackForm { joData ->
                        joData.put("reason", "team_sharing_add_${response.code}")
                        joData.put("http_result", response.data)
                    }
                }
            }
        }
    }
}
