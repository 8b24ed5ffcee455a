/*
 * Dialog callback for the conflict alert's OK button; it does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object ConflictDialogIgnore : (DialogInterface) -> Unit {
    override fun invoke(it:  DialogInterface) {}
}
