/*
 * Logs every activity lifecycle transition, runs per-screen hooks for the app's own activities and
 * keeps session state in step with what is on screen. One paused flag is shared by all activities:
 * pausing sets it, and creating, starting or resuming any activity clears it. So a pause followed
 * within 500 ms by another activity's start counts as a screen switch, not a session pause.
 */
package com.dorderio.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.billing2.AnalyticsLogger
import app.billing2.SessionTracker
import app.util.Prefs
import com.dorderio.app.utilities.checkIfNeedsUpdate
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.onAppActivityCreated
import com.dorderio.app.utilities.onAppActivityDestroyed
import com.dorderio.app.utilities.resumePushTools
import com.dorderio.app.utilities.trackUsageEvent
import com.dorderio.core.base.runDelayed
import java.lang.ref.WeakReference

class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
    companion object {
        @JvmStatic
        fun getActivityTag(activity: Activity) = activity.javaClass.name.let {
            if (it.startsWith("com.dorderio"))
                activity::class.java.simpleName
            else
                it
        }
    }

    var paused = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        paused = false

        AnalyticsLogger.logDebug("onActivityCreated: ${getActivityTag(activity)}", "#0288D1")

        if (activity.javaClass.name.startsWith("com.dorderio")) {
            activity.onAppActivityCreated()
        }

        // An action waiting for the user to be in the app (a redirect, a flow after sign-in) runs
        // once, on the first screen created past the sign-in screens
        if (activity !is SignIn && isSignedIn())
            // The callback is cleared before it is called. If it opens another screen, that
            // screen's onActivityCreated finds nothing, so the callback cannot run twice.
            Dorderio.activityCallback?.let {
                Dorderio.activityCallback = null
                it(activity)
            }
    }

    override fun onActivityDestroyed(activity: Activity) {
        AnalyticsLogger.logDebug("onActivityDestroyed: ${getActivityTag(activity)}", "#0288D1")

        if (activity.javaClass.name.startsWith("com.dorderio")) {
            activity.onAppActivityDestroyed()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true

        // Held weakly so the delayed block does not keep a closed activity in memory for the 500
        // ms.
        val activityRef = WeakReference(activity)
        runDelayed(500L) {
            // The session is paused only if no activity was created, started or resumed during
            // those 500 ms.
            if (paused)
                activityRef.get()?.let { SessionTracker.instance.onSessionPaused(it, true) }
        }

        AnalyticsLogger.logDebug("onActivityPaused: ${getActivityTag(activity)}", "#0288D1")
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false

        // The stored values are read and the session end is reset under the tracker's lock, so
        // other code locking the same instance cannot run in between. The block runs only when
        // both stored values are above zero.
        synchronized(SessionTracker.instance) {
            if (Prefs.getLong(Prefs.getPreferences(null), "prefsKeySessionStart") > 0 &&
                Prefs.getLong(Prefs.getPreferences(null), "prefsKeySessionEnd") > 0
            ) {
                SessionTracker.instance.setSessionEnd(0)

                activity.resumePushTools()

                trackUsageEvent("_session.resume")
            }
        }

        AnalyticsLogger.logDebug("onActivityResumed: ${getActivityTag(activity)}", "#0288D1")

        if (activity.javaClass.name.startsWith("com.dorderio")) {
            // The update check is skipped only for LandingActivity while the user is not logged
            // in; every other app screen runs it on each resume.
            if (activity !is LandingActivity || !isNotLoggedIn)
                activity.checkIfNeedsUpdate(null)
            AnalyticsLogger.logEvent(
                "eventOnActivityResumed", mapOf("activity" to getActivityTag(activity))
            )
        }
    }

    override fun onActivityStarted(activity: Activity) {
        paused = false

        AnalyticsLogger.logDebug("onActivityStarted: ${getActivityTag(activity)}", "#0288D1")
    }

    override fun onActivityStopped(activity: Activity) {
        AnalyticsLogger.logDebug("onActivityStopped: ${getActivityTag(activity)}", "#0288D1")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
