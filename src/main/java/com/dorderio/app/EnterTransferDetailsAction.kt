/*
 * Sends a request and, on a status below 300, sets a transfer-details flag in preferences; any
 * other status logs an analytics failure event instead.
 */
package com.dorderio.app

import android.content.Context
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.request
import app.billing2.AnalyticsLogger
import com.dorderio.core.util.set

class EnterTransferDetailsAction(private val appContext: Context) : () -> Unit {
    override fun invoke() {
        request(context = appContext, onResponse = { response ->
            if (response.statusCode < 300) {
                getPrefs().set("prefsKeyTransferDetails")
            } else {
                AnalyticsLogger.logEventSimple("Details transfer failed", true, true)
            }

            true
        })
    }
}
