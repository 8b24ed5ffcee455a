package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface

/**
 * Same behaviour as UpdateNowClick: ignores the dialog and starts the app update from the
 * activity.
 */
internal class UpdateNowClick2(private val activity: Activity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The update comes from the store page of the app.
        activity.openApp()
    }
}
