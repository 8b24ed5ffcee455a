/*
 * Serves as the default postCondition in Action, so every project option fails condition(post).
 */
package com.dorderio.app.widget

import app.model.ScheduledPost

/**
 * Rejects every scheduled post, so this action is never offered.
 */
internal object DefaultPostCondition : (ScheduledPost) -> Boolean {
  override fun invoke(post: ScheduledPost): Boolean = false
}
