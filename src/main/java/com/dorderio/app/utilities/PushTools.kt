@file:JvmName("PushToolsKt")

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.dorderio.core.util.logThrowable
import com.onesignal.OneSignal

/*
 * Push messaging follows the app session: SessionTracker calls refreshPushState when a session is
 * paused or stopped, and the lifecycle listener calls resumePushTools when a paused session
 * resumes.
 */

/**
 * In-app push messages wait while the session is paused ("prefsKeySessionEnd" set), and push
 * delivery follows whether the user allows notifications for the app.
 */
fun refreshPushState(context: Context) {
    // Any positive end time counts as paused. 0 or a missing key means the session is running.
    val sessionEnded = getPrefs(null).getLong("prefsKeySessionEnd", 0L) > 0
    // SDK errors are logged and never reach the lifecycle callers.
    try {
        OneSignal.pauseInAppMessages(sessionEnded)
        // Push is off exactly while notifications are disabled for the app. This is re-evaluated
        // on every call.
        OneSignal.disablePush(!NotificationManagerCompat.from(context).areNotificationsEnabled())
    } catch (t: Throwable) {
        logThrowable(t, 5)
    }
}

/** Shows in-app push messages again once a paused session resumes in [this] activity. */
fun Activity.resumePushTools() {
    try {
        OneSignal.pauseInAppMessages(false)
    } catch (t: Throwable) {
        logThrowable(t, 5)
    }
    // The session end is read again here, so if it is still set, the in-app messages go back to
    // paused.
    refreshPushState(this)
}
