/*
 * Cancel button of the save-and-exit dialog; it does nothing on purpose.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object SaveAndExitCancel : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Do nothing to cancel
    }
}
