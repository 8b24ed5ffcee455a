/*
 * Attaches a single OK button to the sent-email alert and wires it to ForgotPasswordSuccessOk.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder

object ForgotPasswordSuccessAlert : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(android.R.string.ok, ForgotPasswordSuccessOk)
    }
}
