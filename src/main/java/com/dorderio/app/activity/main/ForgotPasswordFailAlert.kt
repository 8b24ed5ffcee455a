/*
 * Attaches a single OK button to an alert and wires it to ForgotPasswordFailOk.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder

object ForgotPasswordFailAlert : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(android.R.string.ok, ForgotPasswordFailOk)
    }
}
