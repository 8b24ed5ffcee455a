/*
 * When the dialog is dismissed, this asks the editor to run the REOPEN save action, passing false.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class ReopenEditorOnDismiss(private val editor: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        editor.runActionOnSave(DesignEditorActivity.ActionOnSave.REOPEN, false)
    }
}
