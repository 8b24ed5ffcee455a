/*
 * Runs after the in-app review flow is launched and compares the current running-activity count
 * with the count captured beforehand.
 */
package com.dorderio.app.utilities

import android.app.Activity
import app.billing2.AnalyticsLogger
import base.cachedAppRunningActivities
import com.dorderio.core.util.logError
class ReviewFlowCheck(private val runningActivitiesBeforeLaunchReviewFlow: Int, private val activity: Activity) : () -> Unit {
    override fun invoke() {
        // A higher count means a review screen appeared. Otherwise the failure is logged and
        // openApp is called on the activity.
        if (cachedAppRunningActivities > runningActivitiesBeforeLaunchReviewFlow)
            AnalyticsLogger.logEventSimple("In-app review displayed", true, true)
        else {
            logError(Exception("launchReviewFlow failed without exception"))
            activity.openApp()
        }
    }
}
