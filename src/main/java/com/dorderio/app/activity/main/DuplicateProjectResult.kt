/*
 * Handles the server's reply to a duplicate request. It parses the returned project, caches the
 * raw JSON under that project's design URL, copies the original's title and adds the project to
 * the project cache. If nothing parses, it shows an error instead.
 */
package com.dorderio.app.activity.main

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Project
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import app.resources.EnvironmentConfig
import org.json.JSONObject

internal class DuplicateProjectResult(val projects: Projects, val original: Project, val originalDataKey: String) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) {
        // A null data body and a failed parse both lead to the error branch.
        val duplicate = response.data?.parseProject()

        if (duplicate != null) {
            projects.showProgress(View.GONE)
            val key = EnvironmentConfig.getApiUrl() + String.format("brand/companies/%1\$s/designs/%2\$s", getCompanyId(), duplicate.id)
            key.putCachedJson(response.data)
            duplicate.title = original.title
            // The finished toast shows only when the current screen name differs from
            // originalDataKey.
            if (projects.screenName2 != originalDataKey)
                projects.showFragmentToastRes(R.string.finished)
            addProjectToCache(projects.activity, duplicate, projects.initialOffset, false, true)
        } else {
            projects.showProgress(View.GONE)
            projects.showError()
        }
    }
}
