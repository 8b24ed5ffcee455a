/*
 * Condition of POST_NOW. The post argument is never read, so no state check applies.
 */
package com.dorderio.app.widget

import app.model.ScheduledPost

/**
 * Accepts every scheduled post, whether posted or due in the future.
 */
internal object PostNowCondition : (ScheduledPost) -> Boolean {
  override fun invoke(it: ScheduledPost): Boolean = true
}
