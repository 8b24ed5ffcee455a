/*
 * Dialog callback with an empty body, for buttons that need no extra action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object EmptyDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
