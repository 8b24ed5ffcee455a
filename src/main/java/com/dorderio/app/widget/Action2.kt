package com.dorderio.app.widget

import entity.ScheduledPost

/**
 * Rejects every scheduled post, so this action is never offered.
 */
private object Action2 : (ScheduledPost) -> Boolean {
  override fun invoke(post: ScheduledPost): Boolean = false
}
