/*
 * Dialog click handler that calls openApp on the stored activity and ignores the dialog.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface

internal class FeedbackUpdateNowClick(private val activity: Activity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.openApp()
    }
}
