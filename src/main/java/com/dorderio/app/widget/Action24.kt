package com.dorderio.app.widget

import entity.ScheduledPost

/**
 * Accepts every scheduled post, whether posted or due in the future.
 */
private object Action24 : (ScheduledPost) -> Boolean {
  override fun invoke(it: ScheduledPost): Boolean = true
}
