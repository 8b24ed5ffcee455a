/*
 * Applies the editor's project updated payload to the activity. The JSON becomes the activity's
 * project, and from it the cache entry, folder id, intent extra, page numbers and project cache
 * are refreshed in that order. The awaitingFirstLoad flag set by the page move listener decides
 * whether historyPending is cleared. The pageAdded flag shared with the page added and duplicated
 * listeners decides whether page order progress is hidden. A null payload changes nothing.
 */
package com.dorderio.app.activity.main

import app.resources.EnvironmentConfig
import com.dorderio.app.model.Event
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.isLimitedUser
import com.dorderio.app.utilities.toProject
import com.dorderio.core.util.toJsonString
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityProjectUpdated(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        json?.let {
            activity.project = it.toProject()
            // Captured before clearing so the first load does not reset historyPending.
            val awaitingFirstLoad = activity.awaitingFirstLoad
            activity.awaitingFirstLoad = false

            activity.project?.let { project ->
                if (!awaitingFirstLoad && activity.editorLoaded) {
                    activity.historyPending = false
                }
                // Caches the raw payload under the design's API path so later reads match this
                // state.
                "${EnvironmentConfig.getApiUrl()}brand/companies/${companyId()}/designs/${project.encodedId}".putCachedJson(json)
                activity.folderId = project.folderId
                // Keeps the intent's project argument current for the activity being recreated.
                activity.intent?.putExtra("argProject", project.toJsonString())
                activity.updatePageNumbers()
                activity.addProjectToCache(project, activity.folderId, true, !isLimitedUser())
            }
            // pageAdded is shared with the page-added handlers, which set it before this update
            // arrives.
            if (pageAdded.element)
                Event("cmdHidePageOrderProgress").post(0L)
        }
    }
}
