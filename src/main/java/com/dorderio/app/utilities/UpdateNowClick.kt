package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface

/**
 * Positive-button handler for the update prompt; it ignores the dialog and only starts the app
 * update flow from the held activity.
 */
internal class UpdateNowClick(private val activity: Activity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The update comes from the store page of the app.
        activity.openApp()
    }
}
