/*
 * Dialog click listener object that ignores the dialog it receives and performs no action.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

internal object DoNothingDialogListener : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {}
}
