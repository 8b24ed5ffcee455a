/*
 * Adds one OK button to an alert, using a handler that performs no action.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder

object CantProcessRequestAlert : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(android.R.string.ok, CantProcessRequestOkListener)
    }
}
