/*
 * Adds an OK button to an Anko alert builder; its click listener runs no code of its own.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.view.View
import org.jetbrains.anko.AlertBuilder

internal object DoNotShowAgainDialogSetup : Function2<AlertBuilder<DialogInterface>, View, Unit> {
    override fun invoke(b: AlertBuilder<DialogInterface>, view: View) {
        b.positiveButton(android.R.string.ok, DoNothingDialogListener)
    }
}
