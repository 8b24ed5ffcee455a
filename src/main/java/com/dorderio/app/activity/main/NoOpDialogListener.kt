/*
 * Dialog callback that ignores its dialog and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object NoOpDialogListener : (DialogInterface) -> Unit {
    override fun invoke(IGNORE: DialogInterface) = Unit
}
