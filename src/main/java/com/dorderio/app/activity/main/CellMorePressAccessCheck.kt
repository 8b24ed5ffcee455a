/*
 * Continues the more-options flow after an access check. When access is granted it requests a
 * dynamic module and passes the response on to CellMorePressRestrictionsApplied. When access is
 * denied it hides progress and shows an error.
 */
package com.dorderio.app.activity.main

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.dynamic.requestDynamicModule
import app.model.FolderItem
import org.json.JSONObject

internal class CellMorePressAccessCheck(val projects: Projects, val project: FolderItem, val response: ApiResponse<JSONObject>) : (Boolean) -> Unit {
    override fun invoke(accessGranted: Boolean) {
        if (accessGranted) {
            projects.activity?.requestDynamicModule(CellMorePressRestrictionsApplied(projects, project, response), true)
        } else {
            projects.showProgress(View.GONE)
            showError(projects.activity)
        }
    }
}
