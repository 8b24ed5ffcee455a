package com.dorderio.app.fragments

import android.content.DialogInterface
import android.view.View
import ca.a_2

internal object DoNotShowAgainDialogSetup : Function2<a_2<DialogInterface>, View, Unit> {
    /**
     * Adds an OK button that only closes the dialog.
     */
    override fun invoke(b: a_2<DialogInterface>, view: View) {
        b.i(android.R.string.ok, DoNothingDialogListener)
    }
}
