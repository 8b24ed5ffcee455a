/*
 * Empty dialog handler, so choosing cancel just lets the dialog close.
 */
package com.dorderio.app.model

import android.content.DialogInterface

object ConfirmDeleteCancel : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
