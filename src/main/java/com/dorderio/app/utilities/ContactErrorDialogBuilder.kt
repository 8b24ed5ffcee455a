/*
 * Sets up an alert with two buttons. The positive button is labelled from the contact_s format
 * filled with the support email, and it runs the given callback through ContactClick. The cancel
 * button uses a handler that does nothing.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import app.billing2.Defaults
import app.util.ThemeUtils.formatString
internal class ContactErrorDialogBuilder(private val onContactClick: () -> Unit) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(formatString(R.string.contact_s, Defaults.supportEmail), ContactClick(onContactClick))
        builder.negativeButton(android.R.string.cancel, ContactErrorCancelClick)
    }
}
