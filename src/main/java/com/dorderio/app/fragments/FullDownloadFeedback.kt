/*
 * On click, opens the feedback form as a feature request; if exportOptions has no activity, the ?.
 * call skips it.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.showFeedbackForm

internal class FullDownloadFeedback(private val exportOptions: ExportOptions) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        exportOptions.activity?.showFeedbackForm(Support.FEATURE_REQUEST)
    }
}
