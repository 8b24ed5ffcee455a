/*
 * Predicate true when a post equals the activity's scheduledPost, which is read fresh on each
 * call.
 */
package com.dorderio.app.activity.main

import app.model.ScheduledPost

internal class IsSelectedPost(private val activity: SchedulePostActivity) : (ScheduledPost) -> Boolean {
    override fun invoke(it: ScheduledPost) = it == activity.scheduledPost
}
