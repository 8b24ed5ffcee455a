/*
 * Handles the editor's reload event and ignores all three arguments. refetchProject gets true and,
 * as andThen, the scheduled-post check, which always ends by unloading the page.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listener that shows a loading progress unless the rate-experience prompt is up, then refetches
 * the project.
 */
internal class DesignEditorActivityEditorReload(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, ignore2: JSONArray?, ignore3: String?) {
        if (!activity.isRateExperienceShown())
            activity.showOrUpdateProgress(messageRes = R.string.loading)

        activity.refetchProject(true, andThen = DesignEditorActivityCheckAffectedScheduledPosts(activity))
    }
}
