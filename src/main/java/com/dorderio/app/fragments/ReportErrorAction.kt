/*
 * Shows the feedback form, attaching a ReportErrorReason built from the status to set the reported
 * reason.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.utilities.showFeedbackForm
import app.model.UploadNotification

class ReportErrorAction(private val status: UploadNotification) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.showFeedbackForm(reason = ReportErrorReason(status))
    }
}
