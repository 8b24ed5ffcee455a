/*
 * Dialog button handler with an empty body; it takes no action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object ExportDoNotShowOk : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
