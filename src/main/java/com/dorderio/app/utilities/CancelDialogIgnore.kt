/*
 * Dialog callback that takes the dialog and does nothing with it.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object CancelDialogIgnore : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}
