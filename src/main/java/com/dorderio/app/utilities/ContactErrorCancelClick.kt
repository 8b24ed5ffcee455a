/*
 * Dialog click handler with an empty body, so a click here runs no code.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object ContactErrorCancelClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Do nothing
    }
}
