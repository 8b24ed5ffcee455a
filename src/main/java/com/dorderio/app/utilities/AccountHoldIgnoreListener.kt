/*
 * Logs an analytics event when the user dismisses the account hold warning without acting.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import app.billing2.AnalyticsLogger

object AccountHoldIgnoreListener : ((DialogInterface) -> Unit) {
    override fun invoke(d: DialogInterface) {
        AnalyticsLogger.logEventSimple("User ignored account hold warning", true, true)
    }
}
