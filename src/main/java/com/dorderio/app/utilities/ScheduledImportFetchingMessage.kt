package com.dorderio.app.utilities

import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import app.util.ThemeUtils.formatString
/**
 * A UI update message indicating the name of the file being fetched.
 */
internal class ScheduledImportFetchingMessage(private val name: String) : (ToolbarActivity) -> Unit {
    override fun invoke(activity: ToolbarActivity) {
        // The message is skipped once the dialog is gone, so a late name update never reopens a
        // dismissed progress dialog.
        if (activity.isDialogShowing()) {
            activity.showProgressDialog(
                formatString(R.string.fetching_file_s, name),
                null,
                true
            )
        }
    }
}
