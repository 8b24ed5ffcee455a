/*
 * No-op handler for the cancel button in the ungroup alert.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object UngroupCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
