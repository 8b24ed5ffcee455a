/*
 * Configures an alert dialog builder with a positive OK button whose listener does nothing when
 * tapped.
 */
package com.dorderio.app.fragments.tour

import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilder

internal object PerformanceDialogBuilder : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(dlg: AlertBuilder<AlertDialog>) {
        dlg.positiveButton(android.R.string.ok, PerformanceDialogOkListener)
    }
}
