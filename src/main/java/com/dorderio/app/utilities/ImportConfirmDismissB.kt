/*
 * Empty dialog callback that ignores the DialogInterface and does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private object ImportConfirmDismissB : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
