/*
 * Adds a single OK positive button with no click action to an Anko alert.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder

internal object OkAlert : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(android.R.string.ok, EmptyDialogListener)
    }
}
