/*
 * Updates the activity's progress dialog, if one exists, to show the target's name and a one-based
 * step; for example, index 0 shows 1.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount
import com.dorderio.core.util.setProgress
import com.dorderio.core.util.setProgressHeading

internal class ShowTargetProgress(private val target: SocialAccount, private val index: Int) : (SchedulePostActivity) -> Unit {
    override fun invoke(activity: SchedulePostActivity) {
        activity.dialog?.setProgressHeading(target.name)
        activity.dialog?.setProgress(index + 1)
    }
}
