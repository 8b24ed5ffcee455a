/*
 * Receives the fetched page count, acting only while the dialog is showing. A non-null count
 * starts the import with the constructor's arguments. A null count dismisses the dialog and shows
 * a connection error.
 */
package com.dorderio.app.utilities

import android.net.Uri
import com.dorderio.core.activity.ToolbarActivity

internal class ImportPdfPageCountHandler(
    private val uri: Uri?,
    private val activity: ToolbarActivity,
    private val pageCount: Int?,
    private val pathOrUrl: String?,
    private val onSchedule: (() -> Unit)?
) : (Int?) -> Unit {
    override fun invoke(items: Int?) {
        if (activity.isDialogShowing) {
            if (items != null) {
                startPdfImport(uri, activity, pageCount, pathOrUrl, onSchedule)
            } else {
                activity.dismissDialog()
                activity.showConnectionError()
            }
        }
    }
}
