/*
 * Cancel button callback with an empty body, so the dialog just closes.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object DeleteAccountCancel : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
