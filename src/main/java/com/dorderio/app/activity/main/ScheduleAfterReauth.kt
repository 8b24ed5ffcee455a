/*
 * UI-thread step after reauthentication. It hides the loading view, then either restarts network
 * selection for the first removed target or, when no targets were removed and showOnlineCheckToast
 * returns false, schedules the post.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.showOnlineCheckToast

internal class ScheduleAfterReauth(
        private val activity: SchedulePostActivity,
        private val caption: String,
        private val link: String,
        private val text: String) : (SchedulePostActivity) -> Unit {
    override fun invoke(it: SchedulePostActivity) {
        activity.setLoadingVisibility(View.GONE)

        if (it.removedTargets!!.isNotEmpty()) {
            activity.onNetworkSelected(it.removedTargets!!.first().network, withImplicitPermissions = false, clearCachedTokens = false)
        } else if (!it.showOnlineCheckToast())
            it.schedulePost(caption, link, text)
    }
}
