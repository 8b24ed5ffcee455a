/*
 * Fills in the buttons of the delete confirmation alert: a positive delete button and a cancel
 * button that does nothing.
 */
package com.dorderio.app.model

import android.app.Activity
import android.content.DialogInterface
import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

class ConfirmDeleteBuilder(private val project: VideoProject, private val activity: Activity) :
        (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        // Only the positive button triggers deletion.
        alert.positiveButton(R.string.action_delete, ConfirmDeleteAction(project, activity))
        alert.negativeButton(android.R.string.cancel, ConfirmDeleteCancel)
    }
}
