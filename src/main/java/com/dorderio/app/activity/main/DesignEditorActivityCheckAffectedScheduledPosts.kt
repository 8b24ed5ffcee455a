/*
 * Picks a scheduled-post query for the designs edited in this session, or unloads the page
 * directly when scheduling is off or nothing was edited.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.fetchScheduledPosts
import com.dorderio.app.utilities.schedulingEnabled

/**
 * Runs after the project is refetched. It checks scheduled posts for edited designs, or unloads
 * the page when there are none.
 */
internal class DesignEditorActivityCheckAffectedScheduledPosts(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        // Every path ends in unloadPage: this else branch calls it directly, and the fetch
        // callback calls it after handling the posts.
        if (schedulingEnabled() && activity.editedDesignIds.isNotEmpty()) {
            // A single edited design filters by design id. Otherwise the whole project is filtered
            // by project id.
            val filter = "${
                if (activity.editedDesignIds.size == 1)
                    "design_id=${activity.editedDesignIds.first()}"
                else
                    "project_id=${activity.projectId}"
            }"
            // For example, edited ids {"d7"} give the filter "design_id=d7". Two or more ids give
            // "project_id=" followed by projectId.
            fetchScheduledPosts(activity, true, filter, callback = DesignEditorActivityAffectedScheduledPostsLoaded(activity))
        } else {
            activity.unloadPage()
        }
    }
}
