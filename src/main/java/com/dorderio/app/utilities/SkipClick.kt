/*
 * Dialog click handler with an empty body, so a skip click runs no code here.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object SkipClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Do nothing
    }
}
