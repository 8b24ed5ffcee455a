/*
 * Callback for the scheduled-post fetch. It passes the project and the posts, each serialized to a
 * JSON string, under "argProject" and "item" to the comparison screen, then unloads the editor
 * page.
 */
package com.dorderio.app.activity.main

import app.model.ScheduledPost
import com.dorderio.core.util.toJsonString
import org.jetbrains.anko.startActivity

/**
 * Runs with the scheduled posts of the designs edited in this session: when some are still to be
 * posted, the comparison screen offers to update them with the new design; the page is unloaded
 * either way.
 */
internal class DesignEditorActivityAffectedScheduledPostsLoaded(private val activity: DesignEditorActivity) : (Set<ScheduledPost>?) -> Unit {
    override fun invoke(posts: Set<ScheduledPost>?) {
        val project = activity.project

        // A null or empty set, or a null project, skips the comparison screen. unloadPage runs
        // right after startActivity returns, without waiting for the new screen.
        if (!posts.isNullOrEmpty() && project != null)
            activity.startActivity<ProjectScheduleComparisonActivity>(
                "argProject" to project.toJsonString(),
                "item" to posts.toList().toJsonString()
            )

        activity.unloadPage()
    }
}
