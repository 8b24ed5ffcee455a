package com.dorderio.app.utilities

import com.dorderio.certificates.R
import dialog.AlertDialogBuilder

/**
 * Adds account buttons whose handlers do nothing, so a press only closes the dialog.
 */
private class ImportAndEditButtons : (AlertDialogBuilder) -> Unit {
    override fun invoke(alertBuilder: AlertDialogBuilder) {
        alertBuilder.positiveButton(
            R.string.create_account,
            CreateAccountNoop
        )
        alertBuilder.neutralButton(
            R.string.sign_in,
            SignInNoop
        )
    }
}
