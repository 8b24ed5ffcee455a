/*
 * Tracks whether the app is in the foreground by counting started activities in
 * ThemeUtils.screenHeightCache and created ones in ThemeUtils.screenWidthCache, and reports
 * session start, session end and screen changes to Config.sessionCallbacks. A session ends only
 * after the started count has stayed at zero for 3 seconds, so moving from one activity to another
 * does not end it.
 */
package com.dorderio.core.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import helpers.logInfo as info
import app.search.describeNetwork
import app.util.ThemeUtils

class SessionListener: Application.ActivityLifecycleCallbacks {
    var inBackground = true
    var backgroundTime = 0L

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ThemeUtils.refreshResources(activity)

        ThemeUtils.screenWidthCache++
    }

    override fun onActivityStopped(activity: Activity) {
        ThemeUtils.screenHeightCache--
        if (ThemeUtils.screenHeightCache == 0) {
            backgroundTime = System.currentTimeMillis()

            // The count is checked again after the delay: if an activity started in between, the
            // count is above zero and no end is reported.
            runDelayed(3_000L) {
                if (ThemeUtils.screenHeightCache == 0) {
                    if (!inBackground) {
                        inBackground = true

                        info("APP IN BACKGROUND, network status ${activity.describeNetwork()}")
                        Config.sessionCallbacks?.onSessionEnd(activity, activity, false)
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        ThemeUtils.updateResources(activity)
        ThemeUtils.screenHeightCache++

        if (ThemeUtils.screenHeightCache > 1) {
            inBackground = false
            Config.sessionCallbacks?.onScreenShown(activity, activity::class.java.name)
        } else if (inBackground || backgroundTime + 3_000 < System.currentTimeMillis()) {
            // Reached when this is the only started activity; a return within 3 s of the last
            // stop, while still marked foreground, reports nothing. isColdStart is true only until
            // a stop first drops the count to zero.
            inBackground = false

            info("APP IN FOREGROUND, network status ${activity.describeNetwork()}")
            Config.sessionCallbacks?.onSessionStart(activity, isColdStart = backgroundTime == 0L, isPostUpdateUpload = false)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        ThemeUtils.screenWidthCache--
    }

    override fun onActivityPaused(activity: Activity) {
        activity.applicationContext?.let(ThemeUtils::updateResources)
    }

    override fun onActivityResumed(activity: Activity) {
        ThemeUtils.updateResources(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
}
