/*
 * Shows or updates the editor's progress dialog, with a downloading message when a call is given
 * and a processing message otherwise.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import app.listeners3.DialogDismissListener
import okhttp3.Call

class HandleDownloadDialog(private val activity: DesignEditorActivity) : (Call?) -> Unit {
    override fun invoke(task: Call?) {
        activity.run {
            showOrUpdateProgress(
                R.string.this_may_take_a_while,
                if (task != null)
                    R.string.downloading_file
                else
                    R.string.processing
            )

            // The dismiss listener receives the call, which may be null.
            dialog?.setOnDismissListener(DialogDismissListener(task, 0))
        }
    }
}
