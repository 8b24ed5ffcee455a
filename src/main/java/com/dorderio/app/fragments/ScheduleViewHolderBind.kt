/*
 * Binds the given position into the captured holder's item view through Schedule.onBindHolderView.
 */
package com.dorderio.app.fragments

import com.dorderio.app.fragments.Schedule.ViewHolder

class ScheduleViewHolderBind(
  private val schedule: Schedule,
  private val holder: ViewHolder
) : (Int) -> Unit {

  override fun invoke(i: Int) =
      schedule.onBindHolderView(i, holder.itemView)
}
