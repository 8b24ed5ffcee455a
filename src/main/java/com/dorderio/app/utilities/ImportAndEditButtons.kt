/*
 * Adds a create-account positive button and a sign-in neutral button to an alert; both are wired
 * to callbacks that do nothing when pressed.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

private class ImportAndEditButtons : (AlertBuilder<*>) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder<*>) {
        alertBuilder.positiveButton(
            R.string.create_account,
            CreateAccountNoop
        )
        alertBuilder.neutralPressed(
            R.string.sign_in,
            SignInNoop
        )
    }
}
