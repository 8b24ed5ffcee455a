/*
 * Dialog click handler with an empty body, so choosing later runs no code.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object UpdateLaterClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Do nothing
    }
}
