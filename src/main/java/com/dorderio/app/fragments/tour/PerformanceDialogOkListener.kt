package com.dorderio.app.fragments.tour

import android.content.DialogInterface

/**
 * The OK button only closes the dialog.
 */
internal object PerformanceDialogOkListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // No action needed on OK
    }
}
