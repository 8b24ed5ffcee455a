/*
 * Button callback with an empty body, so the dialog just closes.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object IabKeep : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
