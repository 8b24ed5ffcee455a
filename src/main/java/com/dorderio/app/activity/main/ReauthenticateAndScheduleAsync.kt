/*
 * Background task that walks the Twitter targets that have sessions and updates the progress
 * dialog on the UI thread for each one. When the walk is done, it schedules the post on the UI
 * thread. If the dialog stops showing midway, it clears isProcessing and returns without
 * scheduling.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ReauthenticateAndScheduleAsync(
        private val twitterTargetsWithSession: Set<SocialAccount>,
        private val activity: SchedulePostActivity,
        private val caption: String,
        private val link: String,
        private val text: String) : (AnkoAsyncContext<SchedulePostActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SchedulePostActivity>) {
        twitterTargetsWithSession.forEachIndexed { i, target ->
            if (activity.isDialogShowing()) {
                // Progress is one-based, so the first target shows 1.
                asyncContext.uiThread(ShowTargetProgress(target, i))

                // Every target handled here must carry a session id
                target.sessionId!!
            } else {
                activity.isProcessing = false
                return
            }
        }

        asyncContext.uiThread(ScheduleAfterReauth(activity, caption, link, text))
    }
}
