/*
 * Sets up the pending-upload alert with two buttons. Wait gets a no-op listener. Cancel gets a
 * CancelUploadClickListener built from this builder's own cancelled ref, activity, ids and
 * callback.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

class CancelUploadDialogBuilder(private val cancelled: Ref.BooleanRef, private val activity: DesignEditorActivity, private val deletingIds: Array<String>,  private val onCancel: () -> Unit) :
    (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(it: AlertBuilder<DialogInterface>) {
        it.positiveButton(R.string.wait, NoOpDismissListener)
        it.negativeButton(android.R.string.cancel, CancelUploadClickListener(cancelled, activity, deletingIds, onCancel))
    }
}
