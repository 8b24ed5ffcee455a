/*
 * Handles a designs API response by finding the first listed project whose title matches name,
 * ignoring case, and passes it or null to callback. It only runs while the activity's dialog is
 * showing. A null body with any status other than 204 shows a connection error and dismisses the
 * dialog instead of calling back.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.logError
import org.json.JSONArray

private class ImportedPdfSearch(
    private val activity: ToolbarActivity,
    private val name: String,
    private val callback: (Project?) -> Unit
) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        if (activity.isDialogShowing) {
            var ourProject: Project? = null

            // A 204 with no body counts as success with zero items, so callback receives null.
            if (response.data != null || response.statusCode == 204) {
                var items = 0

                try {
                    // A body that is not a JSONArray throws on the cast; the error is logged and
                    // items stays 0.
                    items = (response.data as JSONArray?)?.length() ?: 0
                } catch (ex: Throwable) {
                    logError(Exception("Invalid designs API response ${response.data}", ex))
                }

                if (response.data != null && items > 0) {
                    var i = 0

                    // The loop stops at the first match. For example, titles "a", "Report" and
                    // "REPORT" with name "report" pick index 1.
                    while (ourProject == null && i < items) {
                        (response.data as JSONArray).optJSONObject(i)?.let {
                            val project = it.projectFromJson()

                            if (project?.title?.equals(name, true) == true) {
                                ourProject = project
                            }
                        }

                        ++i
                    }
                }

                callback(ourProject)
            } else {
                activity.showConnectionError()
                activity.dismissDialog()
            }
        }
    }
}
