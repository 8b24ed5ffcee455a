package com.dorderio.app.fragments

import android.view.View
import app.model.ScheduledPost
import java.util.Date

class EditPostLambda(
  private val schedule: Schedule,
  private val thisEdit: ScheduledPost,
  private val duplicate: Boolean,
  private val time: Date,
  private val ids: Collection<String>
) : (Boolean) -> Unit {

  override fun invoke(needsUpdate: Boolean) {
    // Progress is hidden even when no update is needed.
    schedule.showProgress(View.GONE)

    if (!needsUpdate)
      return

    // Match by first time and shared IDs, preferring a posted one
    val items = schedule.items
    // times.first() throws if a post has no times; a posted match wins over any other.
    val matchedPost = items.firstOrNull { it.isPosted && it.times.first() == time && it.ids.values.intersect(ids).isNotEmpty() }
      ?: items.firstOrNull { it.times.first() == time && it.ids.values.intersect(ids).isNotEmpty() }

    matchedPost?.let {
      // The copy gets new target and time sets so edits don't mutate the listed post.
      if (it.isPosted || it.isOverdue) { // Posted or overdue posts are edited as a copy with copied lists
        schedule.editPost(
          ScheduledPost(
            it.ids, it.targets.toMutableSet(), it.times.toMutableSet(), it.boards, it.link, it.caption, it.text,
            it.modified, it.postImageUrl, it.projectId, it.designId, it.dimensions, it.isPosted, it.isPostingFailed
          ), null, duplicate
        )
      } else {
        // When nothing matches, the edit falls back to the original post passed in.
        schedule.editPost(it, null, duplicate)
      }
    } ?: schedule.editPost(thisEdit, null, duplicate)
  }
}
