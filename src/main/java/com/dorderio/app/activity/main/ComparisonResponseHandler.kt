/*
 * Handles the reply to the scheduled-post update request. On status 200 it marks each regenerated
 * post's images for invalidation, posts cmdPostScheduled and closes the comparison screen with
 * RESULT_OK.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import android.app.Activity
import com.dorderio.app.utilities.showGenericError
import com.dorderio.certificates.R
import com.dorderio.core.util.markMustInvalidate
import com.dorderio.core.util.showToastRes
import app.model.ScheduledPost
import app.networkcheck.ApiResponse

class ComparisonResponseHandler(private val activity: ProjectScheduleComparisonActivity, private val postsToRegenerate: List<ScheduledPost>) : (ApiResponse<Any>) -> Unit {
    override fun invoke(it: ApiResponse<Any>) {
        if (it.status == 200) {
            activity.showToastRes(R.string.finished)

            postsToRegenerate.forEach {
                markMustInvalidate(it.postImageUrl)
                markMustInvalidate(it.thumbnailUrl)
            }

            Event("cmdPostScheduled").post(0L)

            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else if (activity.dismissDialog()) {
            activity.showGenericError()
        }
    }
}
