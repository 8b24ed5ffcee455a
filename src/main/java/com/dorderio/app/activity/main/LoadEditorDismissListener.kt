/*
 * No-op handler for the OK button in LoadEditorAlert.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object LoadEditorDismissListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}
