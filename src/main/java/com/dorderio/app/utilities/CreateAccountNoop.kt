/*
 * Empty dialog-button callback; invoking it with any DialogInterface does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object CreateAccountNoop : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
