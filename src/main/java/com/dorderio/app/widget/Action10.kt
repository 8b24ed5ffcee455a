package com.dorderio.app.widget

import entity.ScheduledPost

/**
 * Only unposted posts still scheduled for a future time qualify here.
 */
private object Action10 : (ScheduledPost) -> Boolean {
  override fun invoke(it: ScheduledPost): Boolean = !it.isPosted() && ScheduledPost.hasFutureTime(it)
}
