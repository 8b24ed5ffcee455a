/*
 * Sets the progress dialog's message, when the activity has a dialog, to the fetching-file text
 * with the given description filled in.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.setProgressMessage
import app.util.ThemeUtils

object FetchingFileMessageUpdater : (ToolbarActivity, String) -> Unit {
    override fun invoke(activity: ToolbarActivity, description: String) {
        activity.dialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, description))
    }
}
