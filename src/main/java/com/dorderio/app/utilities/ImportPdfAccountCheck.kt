/*
 * Continues a PDF import after an account check, but only while the activity's dialog is showing.
 * Without an account it dismisses the dialog and shows a connection error. An onboarded user
 * starts the import directly, while other users first fetch the page count.
 */
package com.dorderio.app.utilities

import android.net.Uri
import com.dorderio.core.activity.ToolbarActivity

private class ImportPdfAccountCheck(
    private val uri: Uri?,
    private val activity: ToolbarActivity,
    private val pageCount: Int?,
    private val pathOrUrl: String?,
    private val onSchedule: (() -> Unit)?
) : (Boolean) -> Unit {
    override fun invoke(hasAccount: Boolean) {
        if (activity.isDialogShowing) {
            if (!hasAccount) {
                activity.dismissDialog()
                activity.showConnectionError()
            } else if (isUserOnboarded) {
                startPdfImport(uri, activity, pageCount, pathOrUrl, onSchedule)
            } else {
                fetchPageCount(activity, ImportPdfPageCountHandler(uri, activity, pageCount, pathOrUrl, onSchedule))
            }
        }
    }
}
