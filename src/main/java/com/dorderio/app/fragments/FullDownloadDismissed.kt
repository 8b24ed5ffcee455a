/*
 * Dialog listener object that ignores its dialog and does nothing when invoked.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

internal object FullDownloadDismissed : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) { }
}
