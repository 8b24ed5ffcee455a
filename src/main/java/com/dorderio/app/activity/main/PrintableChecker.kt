/*
 * Response callback that copies is_printable from the response's JSON data into the current
 * project, saves the project and updates the toolbar buttons. Responses without data are ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.updateProject
import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class PrintableChecker(private val activity: DesignEditorActivity) : (ApiResponse<JSONObject>) -> Unit
{
    override fun invoke(response: ApiResponse<JSONObject>) {
        if (response.data != null) {
            activity.project!!.isPrintable = (response.data as JSONObject).getBoolean("is_printable")
            activity.updateProject(activity.project!!)
            activity.updateToolbarButtons()
        }
    }
}
