/*
 * Runs as a plain function value that dismisses the given dialog through dismissSafely.
 */
package com.dorderio.app.fragments.tour

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.dismissSafely

internal class DismissDialogAction(private val dialog: AlertDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismissSafely()
    }
}
