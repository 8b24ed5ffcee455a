/*
 * Fills in the ungroup confirmation alert. The ungroup button runs UngroupConfirmListener with the
 * same activity, item, elements and caller id, and the cancel button runs a no-op listener.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder
import app.model.ElementActionItem

internal class UngroupAlertDialog(private val activity: DesignEditorActivity, private val item: ElementActionItem, private val elements: List<EditorElement>, private val callerId: Int) : (AlertBuilder<*>) -> Unit {
    override fun invoke(ab: AlertBuilder<*>) {
        ab.positiveButton(R.string.action_ungroup, UngroupConfirmListener(activity, item, elements, callerId))
        ab.negativeButton(android.R.string.cancel, UngroupCancelListener)
    }
}
