/*
 * Shows the project's options with the given restrictions, whether or not the step before
 * succeeded.
 */
package com.dorderio.app.activity.main

import app.model.FolderItem
import org.json.JSONObject

internal class CellMorePressRestrictionsSet(val projects: Projects, val project: FolderItem, val restrictions: JSONObject) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        projects.showOptions(project, restrictions)
    }
}
