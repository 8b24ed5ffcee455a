/*
 * A dialog listener that does nothing, shared through one companion instance wherever a callback
 * is required but no action is wanted.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

class NoOpDialogListener : (DialogInterface) -> Unit {
    companion object {
        val noOpListener = NoOpDialogListener()
    }

    override fun invoke(dialog: DialogInterface) {}
}
