/*
 * Wraps a no-argument callback as a dialog click handler that ignores the dialog it is given.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class ContactClick(private val onContactClick: () -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = onContactClick()
}
