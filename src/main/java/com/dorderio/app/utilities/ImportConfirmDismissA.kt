/*
 * Empty dialog callback; invoking it with any DialogInterface changes nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private object ImportConfirmDismissA : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
