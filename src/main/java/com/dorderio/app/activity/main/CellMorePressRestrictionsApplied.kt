/*
 * Once the dynamic module request completes, shows the project's options using the response data,
 * whatever the applied flag says.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import app.model.FolderItem
import org.json.JSONObject

internal class CellMorePressRestrictionsApplied(val projects: Projects, val project: FolderItem, val response: ApiResponse<JSONObject>) : (Boolean) -> Unit {
    override fun invoke(applied: Boolean) {
        projects.showOptions(project, response.data)
    }
}
