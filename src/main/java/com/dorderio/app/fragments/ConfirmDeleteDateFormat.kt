/*
 * Formats a date through ScheduledPost.ScheduleTimes.formatTimeRange, always passing true as the
 * second argument.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost
import java.util.Date

object ConfirmDeleteDateFormat : (Date) -> CharSequence {

  override fun invoke(it: Date): CharSequence =
      ScheduledPost.ScheduleTimes.formatTimeRange(it, true)
}
