/*
 * Confirm button of the save-and-exit dialog; it unloads the current page.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class SaveAndExitAccept(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        activity.unloadPage()
    }
}
