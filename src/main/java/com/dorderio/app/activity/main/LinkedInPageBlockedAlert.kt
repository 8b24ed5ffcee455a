/*
 * Configures an alert whose positive button runs RemoveLinkedInPagesListener on the activity.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import com.stripe.android.R
import org.jetbrains.anko.AlertBuilder

internal class LinkedInPageBlockedAlert(private val activity: SchedulePostActivity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(R.string.remove, RemoveLinkedInPagesListener(activity))

        // The event is logged when the alert is configured, not when the button is pressed.
        AnalyticsLogger.logEventSimple("LinkedIn company page blocked", true, true)
    }
}
