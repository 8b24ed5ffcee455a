/*
 * Condition of EDIT_POST. isPosted is checked first, so hasFutureTime runs only for unposted
 * posts.
 */
package com.dorderio.app.widget

import app.model.ScheduledPost

/**
 * Only unposted posts still scheduled for a future time qualify here.
 */
internal object EditPostCondition : (ScheduledPost) -> Boolean {
  override fun invoke(it: ScheduledPost): Boolean = !it.isPosted() && ScheduledPost.hasFutureTime(it)
}
