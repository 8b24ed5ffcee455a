/*
 * Adds a single OK button to an alert, with a handler that does nothing; the passed view is
 * ignored.
 */
package com.dorderio.app.activity.main

import android.view.View
import org.jetbrains.anko.AlertBuilder

internal object ExportDoNotShowAgain : (AlertBuilder<*>, View) -> Unit {
    override fun invoke(alert: AlertBuilder<*>, view: View) {
        alert.positiveButton(android.R.string.ok, ExportDoNotShowOk)
    }
}
